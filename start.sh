#!/usr/bin/env bash
# The start command: brings up the stand-in server (stubs/server) and starts the app's launcher
# activity under Robolectric against it (StartApp), which prints what the screen shows and saves
# target/screen.png. Extra arguments go to Maven, e.g. -Dfleet=demo -Dphone=2025550143 -Dpassword=secret1.
set -euo pipefail
cd "$(dirname "$0")"
export STUB_PORT="${STUB_PORT:-8580}"
[ -d stubs/server/node_modules ] || (cd stubs/server && npm ci --silent)
PORT="$STUB_PORT" node stubs/server/server.js &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dmaps.googleapis.host="http://127.0.0.1:$STUB_PORT" "$@" 2>&1 \
  | grep -E '^(Screen|  text|  field|Saved)|refused|ERROR'
