#!/bin/bash
# Starts the stand-ins for the servers the app talks to, on this machine (loopback) only:
# prosody (XMPP, 5222, config stubs/prosody/), the chat server's user service (stubs/userservice.py,
# 9090) and the app's backend (stubs/backend.py, 80). Their address is "localhost": run the app
# and its tests with -Dmelletix.server=localhost. Each start begins with empty state.
# Runtime files (config copy, certificate, trust store, data, logs, pid files) go to target/stubs/.
# Needs root (port 80, prosody's run_as_root), prosody, openssl, keytool and python3.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RUN=$ROOT/target/stubs
HOST=localhost
export STUBS_RUN=$RUN MELLETIX_SERVER=$HOST

for c in prosody prosodyctl openssl keytool python3; do
	command -v $c >/dev/null || { echo "$c is missing (apt-get install prosody openssl default-jdk python3)" >&2; exit 1; }
done
answers() { (echo > "/dev/tcp/127.0.0.1/$1") 2>/dev/null; }

bash "$ROOT/stubs/stop-servers.sh" >/dev/null
# A prosody started by the Debian package would hold port 5222.
if [ -s /run/prosody/prosody.pid ] && kill -0 "$(cat /run/prosody/prosody.pid)" 2>/dev/null; then
	echo "stopping the system's prosody service, it holds port 5222"
	kill "$(cat /run/prosody/prosody.pid)"; sleep 1
fi
for port in 5222 9090 80; do
	if answers $port; then echo "port $port is already in use" >&2; exit 1; fi
done

rm -rf "$RUN"
mkdir -p "$RUN/data"
openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj "/CN=$HOST" -addext "subjectAltName=DNS:$HOST" \
	-keyout "$RUN/$HOST.key" -out "$RUN/$HOST.crt" 2>/dev/null
keytool -importcert -noprompt -alias melletix-stub -file "$RUN/$HOST.crt" -keystore "$RUN/truststore.jks" \
	-storetype JKS -storepass changeit >/dev/null 2>&1
: > "$RUN/groups.txt"
sed "s|@RUN@|$RUN|g" "$ROOT/stubs/prosody/prosody.cfg.lua" > "$RUN/prosody.cfg.lua"

prosody --config "$RUN/prosody.cfg.lua" -D
nohup python3 "$ROOT/stubs/userservice.py" > "$RUN/userservice.log" 2>&1 &
echo $! > "$RUN/userservice.pid"
nohup python3 "$ROOT/stubs/backend.py" > "$RUN/backend.log" 2>&1 &
echo $! > "$RUN/backend.pid"

for port in 5222 9090 80; do
	for _ in $(seq 150); do answers $port && continue 2; sleep 0.2; done
	echo "nothing answers on port $port; see the logs in $RUN" >&2
	bash "$ROOT/stubs/stop-servers.sh"
	exit 1
done
echo "servers up: XMPP localhost:5222, user service :9090, backend http://localhost/datingPro/"
echo "trust store: $RUN/truststore.jks (password changeit)"
