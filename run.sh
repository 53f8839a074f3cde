#!/usr/bin/env bash
# Starts the Eclipse IDE with the uInventory plug-in and the design tool stand-in, with the
# loopback servers of stubs/ (Apache WebDAV, the marketplace SOAP stand-in).
#   ./run.sh [WORKSPACE]   the IDE on WORKSPACE (default: ./workspace); Xvfb when no DISPLAY is set
#   ./run.sh --test        builds everything and runs the tests inside the IDE under xvfb-run
#                          (TESTS_ONLY=SomeTest runs that test class alone)
set -e
cd "$(dirname "$0")"
ROOT=$PWD
E=$ROOT/ide/target/eclipse
WEBDAV_PORT=${WEBDAV_PORT:-18080}
MARKET_PORT=${MARKET_PORT:-18081}
MODE=ide
T=
if [ "$1" = "--test" ]; then MODE=test; shift; fi

if [ "$MODE" = test ] || [ ! -d "$E/plugins/com.soltano.uinventory_1.0.0" ]; then
	mvn -q -B package
fi

# config.ini: every bundle of plugins/ installed, the few that must run started early
write_config() {
	local conf=$1 list="" name entry
	mkdir -p "$conf"
	for f in "$E"/plugins/*; do
		name=$(basename "$f")
		entry="reference\\:file\\:$name"
		case "$name" in
			org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) entry="$entry@2\\:start" ;;
			org.eclipse.core.runtime-*) entry="$entry@4\\:start" ;;
		esac
		list="$list${list:+,}$entry"
	done
	cat > "$conf/config.ini" <<CONF
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
osgi.noShutdown=false
eclipse.application=$2
CONF
}

if [ "$MODE" = test ]; then
	T=$(mktemp -d)
	chmod 755 "$T"
	mkdir -p "$T/home"
	export WEBDAV_STATE=$T/webdav
fi

PIDS=()
stop_servers() {
	for p in "${PIDS[@]}"; do kill "$p" 2>/dev/null || true; done
	"$ROOT/stubs/webdav/webdav.sh" stop >/dev/null 2>&1 || true
	if [ -n "$T" ]; then rm -rf "$T"; fi
}
trap stop_servers EXIT
"$ROOT/stubs/webdav/webdav.sh" start "$WEBDAV_PORT"
java "$ROOT/stubs/marketplace/Marketplace.java" "$MARKET_PORT" "$ROOT/stubs/marketplace/catalogue" &
PIDS+=($!)

OSGI=$(ls "$E"/plugins/org.eclipse.osgi-*.jar)
LAUNCHER=$(ls "$E"/org.eclipse.equinox.launcher-*.jar)
PROPS=(-Dstrikeiron.marketplace.url="http://127.0.0.1:$MARKET_PORT/")
# the IDE's command line for a configuration folder, a workspace and an application
ide_command() {
	CMD=(java "${PROPS[@]}" -Dosgi.framework="file:$OSGI" -Dosgi.install.area="file:$E/" -jar "$LAUNCHER"
		-configuration "file:$1/" -data "$2" -consoleLog -nosplash -application "$3")
}

if [ "$MODE" = test ]; then
	PROPS+=(-Duser.home="$T/home" -Dwebdav.url="http://127.0.0.1:$WEBDAV_PORT/dav/" ${TESTS_ONLY:+-Dtests.only=$TESTS_ONLY})
	write_config "$T/configuration" com.soltano.uinventory.tests.testapp
	ide_command "$T/configuration" "$T/workspace" com.soltano.uinventory.tests.testapp
	status=0
	xvfb-run -a -s "-screen 0 1600x1000x24" "${CMD[@]}" || status=$?
	exit $status
fi

WORKSPACE=${1:-$ROOT/workspace}
write_config "$ROOT/ide/target/configuration" org.eclipse.ui.ide.workbench
if [ -z "$DISPLAY" ]; then
	Xvfb :77 -screen 0 1600x1000x24 >/dev/null 2>&1 &
	PIDS+=($!)
	export DISPLAY=:77
	echo "IDE on DISPLAY=:77"
fi
ide_command "$ROOT/ide/target/configuration" "$WORKSPACE" org.eclipse.ui.ide.workbench
"${CMD[@]}"
