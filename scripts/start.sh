#!/usr/bin/env bash
# Starts the app here: Robolectric hosts LaunchActivity (src/test/java/org/solbevan/StartApp.java);
# prints the texts on the screen; the screenshot is target/start/screen.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
cat target/start/screen.txt
echo "screenshot: target/start/screen.png"
