-- Stands in for the app's chat server (XmppService: port 5222, TLS required, SASL PLAIN,
-- stream management, ping, offline messages, roster presence): Debian's prosody.
-- stubs/start-servers.sh copies this file to target/stubs/prosody.cfg.lua with @RUN@ replaced
-- by that folder, makes the certificate for DNS:localhost there and starts prosody with it.
-- Loopback only, no server-to-server, no in-band registration (the user service registers).

run_as_root = true
pidfile = "@RUN@/prosody.pid"
data_path = "@RUN@/data"
log = { info = "@RUN@/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = {
	"roster"; "saslauth"; "tls"; "disco"; "ping"; "smacks"; "offline"; "groups"; "posix"; "admin_shell";
}
c2s_require_encryption = true
allow_registration = false
authentication = "internal_hashed"
storage = "internal"
certificates = "@RUN@"

-- Written by stubs/backend.py: one group per match, so matched users see each other's presence.
groups_file = "@RUN@/groups.txt"

VirtualHost "localhost"
	ssl = { certificate = "@RUN@/localhost.crt"; key = "@RUN@/localhost.key"; }
