-- Stand-in for the XMPP service im.chatvendor.example: Debian's prosody on 127.0.0.1:5222.
-- The app also connects to chat.provider.example:5222 only to learn its own IP address, which
-- the hosts file points here too. Run (the data folder in PROSODY_DATA):
--   PROSODY_DATA=target/stubs/prosody prosody --config stubs/prosody/prosody.cfg.lua -F
local data = os.getenv("PROSODY_DATA")
data_path = data
pidfile = data .. "/prosody.pid"
certificates = data
run_as_root = true
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_enabled = { "roster"; "saslauth"; "disco"; "ping" }
modules_disabled = { "s2s"; "posix" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_hashed"
log = { info = data .. "/prosody.log" }
VirtualHost "im.chatvendor.example"
