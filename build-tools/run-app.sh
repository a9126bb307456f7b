#!/usr/bin/env bash
# Starts the app as the host does, under Robolectric with the stand-ins running, and drives it
# (commands: see src/test/java/com/valtavik/kyazanga/support/RunApp.java).
#   build-tools/run-app.sh 'start com.valtavik.kyazanga.ui.member.MemberList; shot list; dump'
#   build-tools/run-app.sh -                  # commands typed on stdin (quit to end)
#   build-tools/run-app.sh                    # the launcher: a PNG of its screen, then again after 3.5 s
# Screenshots go to target/screenshots/NAME.png.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test </dev/null >&2
CP=target/test-classes:target/classes:$(cat target/test-classpath.txt)
MODE=()
if [ "${1:-}" = - ]; then MODE=(-Dapp.stdin=true); elif [ $# -gt 0 ]; then MODE=(-Dapp.script="$*"); fi
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED "${MODE[@]}" -cp "$CP" org.junit.runner.JUnitCore com.valtavik.kyazanga.support.RunApp
