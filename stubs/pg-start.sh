#!/usr/bin/env bash
# Stand-in for the server of the WIP database, which can't be had: starts a throwaway PostgreSQL
# (Debian's postgresql package) on this machine, then creates each named database afresh with the
# schema-5 stand-in tables of wip-schema-5-postgresql.sql.
#   stubs/pg-start.sh [database ...]
# Settings: WIP_PG_PORT (55432), WIP_PG_DIR (/tmp/wip-pg-<port>). User and password: wip / wip.
set -euo pipefail
port=${WIP_PG_PORT:-55432}
dir=${WIP_PG_DIR:-/tmp/wip-pg-$port}
bin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
as_owner() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

if ! "$bin/pg_isready" -q -h localhost -p "$port"; then
  if [ ! -f "$dir/PG_VERSION" ]; then
    mkdir -p "$dir"
    [ "$(id -u)" = 0 ] && chown postgres "$dir"
    pwfile=$(mktemp) && echo wip > "$pwfile" && chmod 644 "$pwfile"
    as_owner "$bin/initdb" -D "$dir" -U wip --pwfile="$pwfile" --auth=scram-sha-256 >/dev/null
    rm -f "$pwfile"
  fi
  # Lock files left by a server that was killed hold a pid that may now be another process's.
  rm -f "$dir/postmaster.pid" "$dir/.s.PGSQL.$port.lock"
  as_owner "$bin/pg_ctl" -D "$dir" -l "$dir/server.log" -w \
    -o "-p $port -k $dir -c listen_addresses=localhost" start >/dev/null
fi

export PGPASSWORD=wip PGOPTIONS="-c client_min_messages=warning"
for db in "$@"; do
  psql -h localhost -p "$port" -U wip -d postgres -q -v ON_ERROR_STOP=1 \
    -c "DROP DATABASE IF EXISTS $db" -c "CREATE DATABASE $db"
  psql -h localhost -p "$port" -U wip -d "$db" -q -v ON_ERROR_STOP=1 -f "$(dirname "$0")/wip-schema-5-postgresql.sql"
done
echo "PostgreSQL is running: jdbc:postgresql://localhost:$port/<database> (user wip, password wip)"
