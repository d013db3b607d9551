#!/bin/sh
# Stand-in for the app's servers: starts stubs/server/LocalServer.java (local HTTPS on localhost)
# in the background. Makes a self-signed certificate for localhost/127.0.0.1 with keytool into
# target/stub-server/ (keystore.jks, and truststore.jks that the tests' JVM trusts), waits until
# the server answers and prints the port.  Usage: stubs/server/start.sh [port]   (default 18443)
# stubs/server/stop.sh stops it.
set -e
cd "$(dirname "$0")/../.."
PORT="${1:-18443}"
DIR=target/stub-server
PASS=changeit
mkdir -p "$DIR"

if [ ! -f "$DIR/keystore.jks" ] || [ ! -f "$DIR/truststore.jks" ]; then
    rm -f "$DIR/keystore.jks" "$DIR/truststore.jks" "$DIR/server.crt"
    keytool -genkeypair -noprompt -alias localhost -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=localhost" -ext "SAN=dns:localhost,ip:127.0.0.1" \
        -keystore "$DIR/keystore.jks" -storetype JKS -storepass "$PASS" -keypass "$PASS" >/dev/null 2>&1
    keytool -exportcert -rfc -alias localhost -keystore "$DIR/keystore.jks" -storepass "$PASS" \
        -file "$DIR/server.crt" >/dev/null 2>&1
    keytool -importcert -noprompt -alias localhost -file "$DIR/server.crt" \
        -keystore "$DIR/truststore.jks" -storetype JKS -storepass "$PASS" >/dev/null 2>&1
fi

# the stand-in this script started before, still running
if [ -f "$DIR/server.pid" ] && kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null \
        && grep -q "listening on https://localhost:$PORT" "$DIR/server.log" 2>/dev/null; then
    echo "$PORT"
    exit 0
fi
# a stand-in started from another checkout already answers on this port: use it
if command -v curl >/dev/null 2>&1 \
        && curl -ks -o /dev/null -w '%{http_code}' "https://localhost:$PORT/stub/logs" 2>/dev/null | grep -q 200; then
    # trust its certificate too
    keytool -printcert -rfc -sslserver "localhost:$PORT" > "$DIR/other.crt" 2>/dev/null
    keytool -delete -alias other -keystore "$DIR/truststore.jks" -storepass "$PASS" >/dev/null 2>&1 || true
    keytool -importcert -noprompt -alias other -file "$DIR/other.crt" \
        -keystore "$DIR/truststore.jks" -storetype JKS -storepass "$PASS" >/dev/null 2>&1
    echo "$PORT"
    exit 0
fi

nohup java -Xmx256m -Djava.awt.headless=true stubs/server/LocalServer.java "$PORT" "$DIR/keystore.jks" "$PASS" \
    > "$DIR/server.log" 2>&1 &
echo $! > "$DIR/server.pid"

# the server writes this line once it listens
i=0
until grep -q "listening on https://localhost:$PORT" "$DIR/server.log" 2>/dev/null; do
    i=$((i + 1))
    if [ "$i" -gt 240 ] || ! kill -0 "$(cat "$DIR/server.pid")" 2>/dev/null; then
        echo "stub server did not start; see $DIR/server.log" >&2
        cat "$DIR/server.log" >&2
        exit 1
    fi
    sleep 0.25
done
echo "$PORT"
