#!/usr/bin/env bash
# Runs a command with the stand-in Parse server (stubs/parse_server.py) on 127.0.0.1:1337,
# then stops the server. Usage: stubs/with-server.sh mvn -B test
set -u
here=$(cd "$(dirname "$0")" && pwd)
python3 "$here/parse_server.py" 1337 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
    python3 -c 'import socket; socket.create_connection(("127.0.0.1", 1337), 1)' 2>/dev/null && break
    sleep 0.1
done
"$@"
