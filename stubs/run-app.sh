#!/usr/bin/env bash
# Runs the app by hand: builds, starts the store replacement (store.StoreServer) in the background on
# the given port (or a free one) with its SMTP server, then the app's launcher in the phone stand-in
# (phone.Phone), which reads typed commands from this terminal. The store stops when the phone ends.
# Usage: bash stubs/run-app.sh [store port]     (its log: target/store-server.log)
set -euo pipefail
cd "$(dirname "$0")/.."

in_use() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
free_port() {
  local p
  for p in $(seq "$1" $(($1 + 500))); do in_use "$p" || { echo "$p"; return; }; done
  echo "no free port from $1" >&2; exit 1
}
PORT=${1:-$(free_port 8080)}
SMTP_PORT=$(free_port 3025)

mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt < /dev/null
CP="target/test-classes:target/classes:$(cat target/test-classpath.txt)"

java -Dsmtp.port="$SMTP_PORT" -cp "$CP" store.StoreServer "$PORT" > target/store-server.log 2>&1 &
STORE=$!
trap 'kill "$STORE" 2>/dev/null || true' EXIT
for _ in $(seq 100); do
  in_use "$PORT" && break
  kill -0 "$STORE" 2>/dev/null || { cat target/store-server.log; echo "the store server did not start" >&2; exit 1; }
  sleep 0.2
done
in_use "$PORT" || { echo "the store server is not answering on $PORT" >&2; exit 1; }
echo "store: http://localhost:$PORT/api/ (log: target/store-server.log, mails: SMTP port $SMTP_PORT)"

mvn -q exec:java -Dexec.mainClass=phone.Phone -Dexec.classpathScope=test \
  -Drobolectric.usePreinstrumentedJars=false -Dstore.url="http://localhost:$PORT/api/" -Dsmtp.port="$SMTP_PORT"
