#!/usr/bin/env python3
"""Stands in for the app's HTTP backend (the "datingPro" server behind every
com.melletix.melletix.utility.Constant URL), written from the app's calls.

State lives in memory; every answer is computed from the requests received.
All calls are POST (PUT and DELETE alike) http://<server>/datingPro/api/<name> with
an urlencoded, JSON or multipart form, or query parameters; the parameters of each are listed at the top of Constant.java.
Replies are JSON with errFlag (0 ok, 1 error), errMsg and, where the app reads
it, errNum (29 invite action done, 37 invite action refused, 31 unknown user
on delete, 62 delete without user id, 71 push to a signed-out user).
GET /datingPro/uploads/<file> serves uploaded images, /datingPro/images/default.png
the default picture, /datingPro/api/state the pushes and reports recorded (for tests,
which deliver the pushes as the push service would). A match records a new-match push
(action 3) for the user who liked first.
A match puts both users in one group of prosody's mod_groups file, so each sees the
other's presence; the module is reloaded after every change.
Environment: MELLETIX_SERVER (default localhost), BACKEND_PORT (80), STUBS_RUN
(runtime folder, default <repo>/target/stubs, holding prosody.cfg.lua and groups.txt).
"""
import base64, json, os, re, struct, subprocess, threading, time, urllib.parse, uuid, zlib
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RUN = os.environ.get("STUBS_RUN", os.path.join(ROOT, "target", "stubs"))
HOST = os.environ.get("MELLETIX_SERVER", "localhost")
PORT = int(os.environ.get("BACKEND_PORT", "80"))
BASE = "http://%s/datingPro/" % HOST
DAY = 24 * 3600

lock = threading.Lock()
users = {}      # fbid -> profile dict
rates = {}      # (rater, rated) -> {"action": "1" like | "2" dislike, "at": epoch}
matches = {}    # frozenset({a, b}) -> epoch of the match
blocks = set()  # (blocker, blocked)
moments = {}    # moment_id -> {"owner", "img", "message", "at", "likes": {fbid: epoch}}
images = {}     # file name -> bytes
pushes, reports = [], []


def stamp(t):
    return time.strftime("%Y-%m-%d %H:%M:%S", time.localtime(t))


def png(w, h, rgb):
    raw = b"".join(b"\0" + bytes(rgb) * w for _ in range(h))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", w, h, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


DEFAULT_IMAGE = png(64, 64, (200, 200, 200))


def ok(msg, **extra):
    return dict(errFlag=0, errMsg=msg, **extra)


def err(msg, **extra):
    return dict(errFlag=1, errMsg=msg, **extra)


def store_image(data, filename):
    name = "%s%s" % (uuid.uuid4().hex, os.path.splitext(filename or "")[1] or ".png")
    images[name] = data
    return BASE + "uploads/" + name


def pic(u):
    return next((i for i in u["images"] if i), "")


def summary(u):
    """A user as FindMatches and the profile screen read it."""
    return dict(fbId=u["fbid"], firstName=u["first"], lastName=u["last"], age=u["age"], sex=u["sex"],
                status=u["status"], persDesc=u["desc"], latitude=u["lat"], longitude=u["lon"],
                pPic=pic(u), images=[i for i in u["images"] if i], lastActive=stamp(u["active"]))


def matched(a, b):
    return frozenset((a, b)) in matches


def match_flag(a, b):
    """The pair's flag as get_liked gives it: 3 matched, 4 matched and blocked; None when not matched."""
    if matched(a, b):
        return 4 if (a, b) in blocks or (b, a) in blocks else 3


def record_push(to, sender, payload, action):
    """A push as the app's receiver reads it: sender's id, name and picture, the pair's flag, type and id."""
    flag = match_flag(to["fbid"], sender["fbid"])
    pushes.append(dict(to=to["fbid"], sfid=sender["fbid"], sname=sender["first"], sprof_pic=pic(sender),
                       like_flag="" if flag is None else str(flag), payload=payload, action=action, mt=action,
                       mid=str(len(pushes) + 1), dt=stamp(time.time())))


def sync_groups():
    """One mod_groups group per match holding both JIDs, then reload the module."""
    lines = []
    for pair in sorted(sorted(p) for p in matches):
        lines += ["[match %s %s]" % tuple(pair)] + ["tinderclone_%s@%s" % (f, HOST) for f in pair] + [""]
    path = os.path.join(RUN, "groups.txt")
    with open(path + ".tmp", "w") as f:
        f.write("\n".join(lines))
    os.replace(path + ".tmp", path)
    subprocess.run(["prosodyctl", "--config", os.path.join(RUN, "prosody.cfg.lua"), "shell",
                    "module", "reload", "groups", HOST], capture_output=True, timeout=60)


def moment_json(m, mid, now):
    o = users.get(m["owner"], {})
    return dict(fb_id=m["owner"], first_name=o.get("first", ""), last_name=o.get("last", ""),
                profile_pic_url=pic(o) if o else "", moment_id=mid, moment_img_url=m["img"],
                created_date=stamp(m["at"]), system_created_datetime=str(int(m["at"])),
                elapsed_time=str(int(now - m["at"])), moment_expiration_time=str(int(m["at"] + DAY - now)),
                expire_at=stamp(m["at"] + DAY), message=m["message"],
                likes=[dict(fb_id=f) for f in m["likes"]])


# ---- endpoints: each takes (form, files, me) where me is the caller's profile or None ----

def login(f, files, me):
    fbid = f.get("ent_user_fbid", "")
    if not fbid:
        return err("ent_user_fbid missing")
    u = users.setdefault(fbid, dict(fbid=fbid, first="", last="", sex="", age="", status="", desc="",
                                    lat="0", lon="0", images=[""] * 6, active=time.time(),
                                    settings=dict(notification_new_matches="1", notification_messages="1",
                                                  notification_moment="1", notification_moment_likes="1")))
    for key, field in (("first_name", "first"), ("last_name", "last"), ("sex", "sex"), ("age", "age"),
                       ("status", "status"), ("pers_desc", "desc"), ("latitude", "lat"), ("longitude", "lon")):
        if f.get("ent_" + key):
            u[field] = f["ent_" + key]
    if f.get("ent_profile_pic") and not u["images"][0]:
        u["images"][0] = f["ent_profile_pic"]
    u["signed_in"] = True
    return ok("Signed in", **summary(u))


def find_matches(f, files, me):
    mine = me["fbid"]
    out = [summary(u) for fb, u in users.items() if fb != mine and (mine, fb) not in rates
           and (mine, fb) not in blocks and (fb, mine) not in blocks]
    return ok("%d users" % len(out), users=out)


def get_profile(f, files, me):
    return ok("Profile", **summary(me))


def invite_action(f, files, me):
    other, action = f.get("ent_invitee_fbid", ""), f.get("ent_user_action", "")
    if other not in users or other == me["fbid"] or action not in ("1", "2"):
        return err("Invalid user or action", errNum=37)
    if (me["fbid"], other) in rates:
        return err("You have already rated this user", errNum=37)
    rates[(me["fbid"], other)] = dict(action=action, at=time.time())
    if action == "1" and rates.get((other, me["fbid"]), {}).get("action") == "1":
        matches[frozenset((me["fbid"], other))] = time.time()
        sync_groups()
        if users[other].get("signed_in"):
            record_push(users[other], me, "You have a new match", "3")
        return ok("It's a match", errNum=29)
    return ok("Liked" if action == "1" else "Disliked", errNum=29)


def get_liked(f, files, me):
    likes = []
    for pair, at in matches.items():
        if me["fbid"] in pair:
            (o,) = pair - {me["fbid"]}
            u = users[o]
            likes.append(dict(fbId=o, fName=u["first"], pPic=pic(u), flag=match_flag(me["fbid"], o), ladt=stamp(at),
                              status=u["status"], latitude=u["lat"], longitude=u["lon"], age=u["age"], sex=u["sex"]))
    return ok("%d matches" % len(likes), likes=likes)


def block(f, files, me):
    other = f.get("ent_user_block_fbid", "")
    if other not in users:
        return err("Unknown user")
    blocks.add((me["fbid"], other))
    return ok("User blocked")


def unmatch(f, files, me):
    pair = frozenset((me["fbid"], f.get("ent_unmatch_user_fbid", "")))
    if pair not in matches:
        return err("You are not matched with this user")
    del matches[pair]
    sync_groups()
    return ok("User unmatched")


def report(f, files, me):
    other = f.get("ent_reported_fbid", "")
    if other not in users:
        return err("Unknown user")
    reports.append(dict(by=me["fbid"], user=other, at=stamp(time.time())))
    return ok("User reported")


def upload_user_pic(f, files, me):
    try:
        index, data = int(f.get("ent_index_id", "0")), base64.b64decode(f.get("ent_userimage", "").replace(" ", "+"))
    except ValueError:
        return err("Bad image")
    if not data or not 0 <= index < len(me["images"]):
        return err("Bad image")
    url = me["images"][index] = store_image(data, ".png")
    return ok("Picture saved", url=url)


def upload_image(f, files, me):
    if "file" not in files:
        return err("file missing")
    return ok("Image uploaded", url=store_image(files["file"][1], files["file"][0]))


def create_moment(f, files, me):
    if "file" not in files:
        return err("file missing")
    mid = uuid.uuid4().hex[:12]
    moments[mid] = dict(owner=me["fbid"], img=store_image(files["file"][1], files["file"][0]),
                        message=f.get("message", ""), at=time.time(), likes={})
    return ok("Moment created", moment_id=mid)


def get_moments(f, files, me):
    now, mine = time.time(), me["fbid"]
    if f.get("type") == "friends":
        owners = lambda o: o != mine and matched(mine, o)
    else:
        owners = lambda o: o == mine
    out = [moment_json(m, mid, now) for mid, m in sorted(moments.items(), key=lambda kv: -kv[1]["at"])
           if owners(m["owner"]) and m["at"] + DAY > now]
    return ok("%d moments" % len(out), moments=out)


def like_moment(f, files, me):
    m = moments.get(f.get("moment_id", ""))
    if not m:
        return err("Unknown moment")
    if f.get("like_flag") == "1":
        m["likes"][me["fbid"]] = time.time()
        return ok("Moment liked")
    m["likes"].pop(me["fbid"], None)
    return ok("Moment unliked")


def delete_moment(f, files, me):
    mid = f.get("moment_id", "")
    if moments.get(mid, {}).get("owner") != me["fbid"]:
        return err("No such moment of yours")
    del moments[mid]
    return ok("Moment deleted")


def moment_activities(f, files, me):
    now, out = time.time(), []
    for mid, m in moments.items():
        if m["owner"] == me["fbid"]:
            mj = moment_json(m, mid, now)
            for fb, at in m["likes"].items():
                u = users.get(fb, dict(first="", last="", images=[]))
                out.append(dict(fb_id=fb, first_name=u["first"], last_name=u["last"], profile_pic_url=pic(u),
                                created_date=stamp(at), activity_type="1", moment_id=mid,
                                moment_img_url=m["img"], moment=dict(expire_at=mj["expire_at"], likes=mj["likes"])))
    out.sort(key=lambda a: a["created_date"], reverse=True)
    return ok("%d activities" % len(out), activities=out)


def get_setting(f, files, me):
    return ok("Settings", setting=dict(me["settings"]))


def update_setting(f, files, me):
    for k in me["settings"]:
        if f.get(k) in ("0", "1"):
            me["settings"][k] = f[k]
    return ok("Settings saved", setting=dict(me["settings"]))


def push(f, files, me):
    to = users.get(f.get("ent_user_recever_fbid", ""))
    if not to or not to.get("signed_in"):
        return err("User is logged out", errNum=71)
    record_push(to, me, f.get("ent_message", ""), f.get("ent_msg_type", ""))
    return ok("Push sent", errNum=0)


def logout(f, files, me):
    me["signed_in"] = False
    return ok("Signed out")


def delete_account(f, files, me):
    fb = me["fbid"]
    del users[fb]
    for k in [k for k in rates if fb in k]:
        del rates[k]
    for k in [k for k in moments if moments[k]["owner"] == fb]:
        del moments[k]
    for m in moments.values():
        m["likes"].pop(fb, None)
    blocks.difference_update([b for b in blocks if fb in b])
    if any(fb in p for p in matches):
        for p in [p for p in matches if fb in p]:
            del matches[p]
        sync_groups()
    return ok("Account deleted")


def likes_of(fb, since=0):
    got = [r for (a, b), r in rates.items() if b == fb and r["at"] >= since]
    return sum(r["action"] == "1" for r in got), sum(r["action"] == "2" for r in got)


def butt_of_month(f, files, me):
    month = time.mktime(time.localtime()[:2] + (1, 0, 0, 0, 0, 0, -1))
    best = max((u for u in users.values() if pic(u)), key=lambda u: likes_of(u["fbid"], month)[0], default=None)
    if not best or likes_of(best["fbid"], month)[0] == 0:
        return ok("No butt of the month yet", info=[])
    return ok("Butt of the month", info=[dict(buutid="%s_0" % best["fbid"], fname=best["first"],
                                              lname=best["last"], image=pic(best), fid=best["fbid"],
                                              likes=str(likes_of(best["fbid"], month)[0]))])


def my_butts(f, files, me):
    u = users.get(f.get("fid", ""))
    if not u:
        return err("Unknown user", errNum=0, info=[])
    like, dislike = likes_of(u["fbid"])
    info = [dict(buutid="%s_%d" % (u["fbid"], i), image=img, like=str(like), dislike=str(dislike))
            for i, img in enumerate(u["images"]) if img]
    return ok("%d pictures" % len(info), errNum=0, info=info)


# name -> (handler, needs a known ent_user_fbid)
API = dict(login=(login, False), find_matches=(find_matches, True), get_profile=(get_profile, True),
           invite_action=(invite_action, True), get_liked=(get_liked, True), block_user=(block, True),
           unmatch_user=(unmatch, True), report_user=(report, True), upload_user_pic=(upload_user_pic, True),
           upload_image=(upload_image, True), create_moment=(create_moment, True),
           get_moments=(get_moments, True), like_moment=(like_moment, True), delete_moment=(delete_moment, True),
           moment_activities=(moment_activities, True), get_setting=(get_setting, True),
           update_setting=(update_setting, True), push_message=(push, True), logout=(logout, True),
           delete_account=(delete_account, False), butt_of_month=(butt_of_month, False),
           my_butts=(my_butts, False))


def parse_form(ctype, body):
    """Returns (fields, files) of an urlencoded, JSON or multipart body; files: name -> (filename, bytes)."""
    fields, files = {}, {}
    b = re.search(r'boundary="?([^";]+)"?', ctype)
    if ctype.startswith("multipart/form-data") and b:
        for part in body.split(b"--" + b.group(1).encode())[1:-1]:
            head, _, data = part[2:].partition(b"\r\n\r\n")
            head, data = head.decode("utf-8", "replace"), data[:-2]
            name = re.search(r'[; ]name="([^"]*)"', head)
            fn = re.search(r'filename="([^"]*)"', head)
            if name and fn:
                files[name.group(1)] = (fn.group(1), data)
            elif name:
                fields[name.group(1)] = data.decode("utf-8", "replace")
    elif ctype.startswith("application/json"):
        fields = {k: str(v) for k, v in json.loads(body or b"{}").items()}
    else:
        cs = re.search(r'charset=([\w-]+)', ctype)
        for k, v in urllib.parse.parse_qsl(body.decode("latin-1"), keep_blank_values=True,
                                           encoding=cs.group(1) if cs else "utf-8"):
            fields.setdefault(k, v)
    return fields, files


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, data, ctype="application/json"):
        if not isinstance(data, bytes):
            data = json.dumps(data).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        path = urllib.parse.urlparse(self.path).path
        if path == "/datingPro/images/default.png":
            return self.reply(200, DEFAULT_IMAGE, "image/png")
        if path == "/datingPro/api/state":
            with lock:
                return self.reply(200, dict(pushes=pushes, reports=reports))
        data = images.get(path[len("/datingPro/uploads/"):]) if path.startswith("/datingPro/uploads/") else None
        if data is None:
            return self.reply(404, err("Not found"))
        self.reply(200, data, "image/png" if data[:4] == b"\x89PNG" else "image/jpeg")

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        name = urllib.parse.urlparse(self.path).path.rsplit("/", 1)[-1]
        if not self.path.startswith("/datingPro/api/") or name not in API:
            return self.reply(404, err("Unknown endpoint"))
        fields, files = parse_form(self.headers.get("Content-Type", ""), body)
        fields.update(urllib.parse.parse_qsl(urllib.parse.urlparse(self.path).query))
        handler, needs_user = API[name]
        with lock:
            me = users.get(fields.get("ent_user_fbid", ""))
            if me and name != "get_profile":  # there ent_user_fbid is the user shown, not the caller
                me["active"] = time.time()
            if name == "delete_account" and not me:
                answer = err("Missing user id" if not fields.get("ent_user_fbid") else
                             "Invalid session, please sign in again",
                             errNum=62 if not fields.get("ent_user_fbid") else 31)
            elif needs_user and not me:
                answer = err("Unknown user", errNum=0)
            else:
                answer = handler(fields, files, me)
        self.reply(200, answer)

    do_PUT = do_DELETE = do_POST


if __name__ == "__main__":
    ThreadingHTTPServer.daemon_threads = True
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
