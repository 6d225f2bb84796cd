#!/usr/bin/env bash
# Called by Maven (antrun, generate-test-resources). Args: <build dir>
# Makes the self-signed key of stubs/server (target/tls/server.p12, SAN = the app's host names) and a trust store
# holding its certificate (target/tls/truststore.p12) that the test JVM trusts. Nothing of it is committed.
set -euo pipefail
D=$1/tls
[ -f "$D/truststore.p12" ] && exit 0
mkdir -p "$D"
SAN=dns:servicios.example,dns:servidor.example,dns:inventario.example,dns:webservices.example,dns:company.example,dns:terms.example,dns:notificaciones.example,dns:localhost,ip:127.0.0.1
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=company.example \
  -ext "SAN=$SAN" -keystore "$D/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit -noprompt
keytool -exportcert -alias server -keystore "$D/server.p12" -storepass changeit -file "$D/server.cer"
keytool -importcert -alias server -file "$D/server.cer" -keystore "$D/truststore.p12" -storetype PKCS12 \
  -storepass changeit -noprompt
