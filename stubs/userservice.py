#!/usr/bin/env python3
"""Stands in for the chat server's "User Service" REST plugin (port 9090) that
LoginActivity calls, in front of the prosody of stubs/prosody/.

GET  /plugins/userService/users/<name>  200 <user><username>name</username></user> when the
     XMPP account exists (prosody's DATA/<host>/accounts/<name>.dat), else 404 UserNotFoundException.
POST /plugins/userService/users  with <user><username>..</username><password>..</password></user>
     creates the account with prosodyctl register and answers 201 (409 if it exists).
Both answer 401 unless the Authorization header equals USERSERVICE_SECRET (default the
value LoginActivity sends). Environment: MELLETIX_SERVER (XMPP host, default localhost),
USERSERVICE_PORT (9090), STUBS_RUN (runtime folder, default <repo>/target/stubs).
"""
import os, re, subprocess, urllib.parse
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
RUN = os.environ.get("STUBS_RUN", os.path.join(ROOT, "target", "stubs"))
HOST = os.environ.get("MELLETIX_SERVER", "localhost")
PORT = int(os.environ.get("USERSERVICE_PORT", "9090"))
SECRET = os.environ.get("USERSERVICE_SECRET", "YOUR_AUTH_SECRET")
PATH = "/plugins/userService/users"


def encode(s):
    """prosody's file name encoding: lower-cased, every non-alphanumeric byte as %xx."""
    return "".join(c if c.isascii() and c.isalnum() else "".join("%%%02x" % b for b in c.encode())
                   for c in s.lower())


def exists(user):
    return os.path.exists(os.path.join(RUN, "data", encode(HOST), "accounts", encode(user) + ".dat"))


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, text=""):
        data = text.encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/xml")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def authorized(self):
        if self.headers.get("Authorization") == SECRET:
            return True
        self.reply(401, "<error><exception>UnauthorizedException</exception></error>")

    def do_GET(self):
        name = urllib.parse.unquote(self.path.split("?")[0][len(PATH) + 1:])
        if not self.authorized():
            return
        if not self.path.startswith(PATH + "/") or not name:
            return self.reply(404, "<error><exception>NotFound</exception></error>")
        if exists(name):
            return self.reply(200, "<user><username>%s</username></user>" % escape(name.lower()))
        self.reply(404, "<error><exception>UserNotFoundException</exception><message>User %s not found"
                        "</message></error>" % escape(name))

    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        if not self.authorized():
            return
        if self.path.split("?")[0].rstrip("/") != PATH:
            return self.reply(404, "<error><exception>NotFound</exception></error>")
        try:
            root = ET.fromstring(body)
            user, password = root.findtext("username", "").strip(), root.findtext("password", "")
        except ET.ParseError:
            user = password = ""
        if not re.fullmatch(r"[^\s@/\"&'<>:]+", user) or not password:
            return self.reply(400, "<error><exception>IllegalArgumentException</exception></error>")
        if exists(user):
            return self.reply(409, "<error><exception>UserAlreadyExistsException</exception></error>")
        done = subprocess.run(["prosodyctl", "--config", os.path.join(RUN, "prosody.cfg.lua"), "register",
                               user, HOST, password], capture_output=True, text=True, timeout=60)
        if done.returncode != 0 or not exists(user):
            return self.reply(500, "<error><exception>%s</exception></error>" % escape((done.stderr or done.stdout)[-300:]))
        self.reply(201)


if __name__ == "__main__":
    ThreadingHTTPServer.daemon_threads = True
    ThreadingHTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
