#!/bin/sh
# Stand-in for the app's servers: stops the local server that stubs/server/start.sh started
# (by the process id it wrote into target/stub-server/server.pid).
cd "$(dirname "$0")/../.."
PIDFILE=target/stub-server/server.pid
if [ -f "$PIDFILE" ]; then
    kill "$(cat "$PIDFILE")" 2>/dev/null || true
    rm -f "$PIDFILE"
fi
