#!/usr/bin/env bash
# Starts the server stand-in (stubs/server/start.sh) when the tree has one, and prints its port.
# start.sh may run the server itself or launch it and exit: either way it runs here in the
# background with its output in target/stub-server.log, and its first line that is a plain number
# is taken as the port. Prints nothing when there is no stand-in. It runs in a process group of
# its own, whose id goes to target/stub-server.pid: `kill -- -$(cat target/stub-server.pid)` stops it.
set -euo pipefail
cd "$(dirname "$0")/.."
[ -f stubs/server/start.sh ] || exit 0
mkdir -p target
log=target/stub-server.log
: > "$log"
setsid bash stubs/server/start.sh > "$log" 2>&1 < /dev/null &
echo $! > target/stub-server.pid
for _ in $(seq 1 600); do
  port=$(grep -m 1 -xE '[0-9]+' "$log" || true)
  if [ -n "$port" ]; then
    echo "$port"
    exit 0
  fi
  sleep 0.2
done
echo "The server stand-in printed no port; see $log" >&2
exit 1
