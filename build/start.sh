#!/usr/bin/env bash
# The README's start command: builds quietly, then runs the app under Robolectric with stubs/server
# (device.DeviceMain), reading commands from standard input. Needs the apt packages aapt and
# android-framework-res. Its arguments go to java (e.g. -Dvalmera.pickerDir=<folder>).
set -euo pipefail
cd "$(dirname "$0")/.."
log=$(mktemp)
if ! { mvn -B -q test-compile && mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/cp.txt; } > "$log" 2>&1; then
  cat "$log" >&2; rm -f "$log"; exit 1
fi
rm -f "$log"
exec java "$@" -Drobolectric.usePreinstrumentedJars=false -XX:CompileCommand=quiet \
  "-XX:CompileCommand=exclude,org/robolectric/shadows/ShadowSharedPreferences*.apply" -cp "target/test-classes:target/classes:$(cat target/cp.txt)" device.DeviceMain
