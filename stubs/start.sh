#!/usr/bin/env bash
# Starts Axe 2 with its stand-ins (see README): socat makes four pseudo-terminal pairs, a receiver
# stand-in sits on the far end of each, gnu.io sees the near ends as the serial ports, and the
# registry stand-in works on registry.txt, a copy of stubs/registry.txt made on the first start.
set -e
cd "$(dirname "$0")/.."
mvn -q compile
CP="target/classes:$(mvn -q dependency:build-classpath -Dmdep.outputFile=/dev/stdout)"
[ -f registry.txt ] || cp stubs/registry.txt registry.txt
mkdir -p /tmp/axe2
trap 'kill $(jobs -p) 2>/dev/null' EXIT
records=(presets/factory_default.tlr presets/wsamm_samm.exp1 presets/wsamm_samm.expdec2 presets/central_works.expdec2)
ports=""
for i in 1 2 3 4; do
	socat pty,raw,echo=0,link=/tmp/axe2/COM$i pty,raw,echo=0,link=/tmp/axe2/dev$i &
	ports="$ports${ports:+:}/tmp/axe2/COM$i"
done
sleep 1
for i in 1 2 3 4; do
	java -cp "$CP" standin.ReceiverStandIn /tmp/axe2/dev$i "${records[$((i-1))]}" &
done
java -Dgnu.io.rxtx.SerialPorts="$ports" -Dregistry.file=registry.txt -cp "$CP" com.zenraren.axe2.impl.Main
