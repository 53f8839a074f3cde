#!/bin/bash
# Stand-in for the remote libraries' server: Debian's Apache httpd with mod_dav and Basic auth on a loopback port.
#   webdav.sh start [PORT]   (default 18080) prints the base URL
#   webdav.sh stop
# Env: WEBDAV_STATE (default <repo>/target/webdav), WEBDAV_USER and
# WEBDAV_PASSWORD (default inventory/inventory), WEBDAV_RUN_USER (default
# www-data, the worker user when started as root).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
STATE=${WEBDAV_STATE:-$(cd "$HERE/../.." && pwd)/target/webdav}
RUN=$STATE/run DATA=$STATE/data PIDFILE=$STATE/webdav.pid
RUN_USER=${WEBDAV_RUN_USER:-www-data}

running() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; }

case "$1" in
start)
  PORT=${2:-18080}
  if running; then echo "already running (pid $(cat "$PIDFILE"))" >&2; exit 1; fi
  mkdir -p "$STATE" "$DATA"
  rm -rf "$RUN" && mkdir -p "$RUN/lock"
  STATE=$(cd "$STATE" && pwd) RUN=$(cd "$RUN" && pwd) DATA=$(cd "$DATA" && pwd)
  sed -e "s|@ROOT@|$STATE|g" -e "s|@RUN@|$RUN|g" -e "s|@DATA@|$DATA|g" \
      -e "s|@PORT@|$PORT|g" -e "s|@USER@|$RUN_USER|g" \
      -e "s|@GROUP@|$(id -gn "$RUN_USER")|g" "$HERE/httpd.conf.in" > "$RUN/httpd.conf"
  htpasswd -cb "$RUN/htpasswd" "${WEBDAV_USER:-inventory}" "${WEBDAV_PASSWORD:-inventory}" 2>/dev/null
  chmod 755 "$STATE" "$RUN" "$DATA"; chmod 644 "$RUN/htpasswd"
  if [ "$(id -u)" = 0 ]; then chown -R "$RUN_USER:" "$DATA" "$RUN/lock"; fi
  # The binary itself needs no APACHE_* variables with this config (only
  # Debian's own apache2.conf uses them); LANG=C as in /etc/apache2/envvars.
  LANG=C /usr/sbin/apache2 -f "$RUN/httpd.conf" -DFOREGROUND \
    >"$RUN/console.log" 2>&1 </dev/null &
  echo $! > "$PIDFILE"
  for _ in $(seq 50); do
    # httpd writes its own pid file only once it has bound the port
    if [ -f "$RUN/httpd.pid" ] && running &&
       (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; then
      echo "http://127.0.0.1:$PORT/dav/"; exit 0
    fi
    running || break
    sleep 0.1
  done
  echo "WebDAV server did not come up on port $PORT" >&2
  tail -n 20 "$RUN/console.log" "$RUN/error.log" >&2 2>/dev/null || true
  "$0" stop >/dev/null 2>&1 || true
  exit 1 ;;
stop)
  if running; then
    PID=$(cat "$PIDFILE"); kill "$PID"
    for _ in $(seq 100); do kill -0 "$PID" 2>/dev/null || break; sleep 0.1; done
    if kill -0 "$PID" 2>/dev/null; then kill -9 "$PID"; fi
  fi
  rm -f "$PIDFILE" ;;
*)
  echo "usage: $0 start [PORT] | stop" >&2; exit 2 ;;
esac
