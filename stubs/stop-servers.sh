#!/bin/bash
# Stops what stubs/start-servers.sh started, by the pid files it left in target/stubs/.
RUN=$(cd "$(dirname "$0")/.." && pwd)/target/stubs
for name in backend userservice prosody; do
	pidfile=$RUN/$name.pid
	[ -s "$pidfile" ] || continue
	pid=$(cat "$pidfile")
	if kill "$pid" 2>/dev/null; then
		for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		kill -9 "$pid" 2>/dev/null || true
		echo "stopped $name ($pid)"
	fi
	rm -f "$pidfile"
done
