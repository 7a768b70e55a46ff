#!/usr/bin/env bash
# Starts the replacement server (stubs/server/server.py) on 127.0.0.1:${SERVER_PORT:-18080},
# runs the given command while it is up, stops it, and exits with the command's status.
set -u
here=$(cd "$(dirname "$0")" && pwd)
port=${SERVER_PORT:-18080}
python3 "$here/server.py" "$port" &
server=$!
trap 'kill $server 2>/dev/null' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null && break
  sleep 0.1
done
"$@"
