#!/bin/bash
# Points the outside servers' names at this machine for the JVM (target/hosts, used with
# -Djdk.net.hosts.file) and makes, once, the key the stand-in servers (stubs/server) serve https
# with, which the clients also trust (target/stubs.p12). No key is committed.
set -e
T=target
NAMES="b.tile.openstreetmap.org a.tile.opentopomap.org server.arcgisonline.com elevation.racemap.com"
mkdir -p $T
echo "127.0.0.1 localhost $HOSTNAME $NAMES" > $T/hosts
[ -f $T/stubs.p12 ] || keytool -genkeypair -keyalg RSA -keysize 2048 -alias stubs -dname CN=stubs \
  -validity 3650 -storetype PKCS12 -keystore $T/stubs.p12 -storepass alvoto -keypass alvoto \
  -ext "SAN=$(echo $NAMES | sed 's/\([^ ]*\)/dns:\1/g; s/ /,/g')"
