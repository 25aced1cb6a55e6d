#!/usr/bin/env bash
# The start: compiles the app with its test sources, then runs the start driver (stubs/driver) under
# Robolectric on the test class path. Maven gets no standard input, so every typed line reaches the driver.
set -eu
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test < /dev/null
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/start.classpath)" driver.AppDriver
