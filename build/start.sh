#!/usr/bin/env bash
# The start command: runs the app in Robolectric from its launcher activity and prints every screen
# it reaches; a PNG of each screen goes to target/screens/ (target/screens/last.png is the last one).
# Starts the server stand-in first when stubs/server/start.sh is there (build/stub-server.sh).
# Extra arguments go to Maven, e.g. -Dstart.seconds=60 -Dstart.quiet=10 (see AppStartRun).
set -euo pipefail
cd "$(dirname "$0")/.."

args=()
port=$(bash build/stub-server.sh)
if [ -n "$port" ]; then
  echo "server stand-in: port $port"
  args+=("-Dstub.server.port=$port")
  trap 'kill -- -$(cat target/stub-server.pid) 2>/dev/null || true' EXIT
fi

mvn -B -q test -Dtest=AppStartRun -Dsurefire.failIfNoSpecifiedTests=false -Dtest.redirect=false \
  ${args[@]+"${args[@]}"} "$@"
echo "Screens: $(ls target/screens/*.png | tr '\n' ' ')"
