#!/usr/bin/env bash
# The README's test command: a clean build that runs every test and prints surefire's summary.
cd "$(dirname "$0")/.."
log=$(mktemp)
mvn -B clean test "$@" > "$log" 2>&1
status=$?
grep -E '^\[ERROR\]|Tests run:|BUILD (SUCCESS|FAILURE)|^e: ' "$log"
rm -f "$log"
exit "$status"
