#!/bin/bash
# Stand-in for GetSignBank.command, the script that comes with the installed program and
# installs, checks and removes the sign bank, which it fetches from a server that is not
# here. This one installs from, and compares with, the sign-bank files held in stubs/signbank/.
# The program runs it as <root>/GetSignBank.command (a link to this file) and it works on
# <root>/signbank/:
#   --check_asllrp    exit 0 if every held file is installed, 1 if not
#   --check_outdated  exit 0 if an installed file differs from the held one, 1 if not
#   (no option)       install: copy the held files in and list them in priorityList.xml
#   --uninstall       remove them and their entries in priorityList.xml
set -u

ROOT="$(cd "$(dirname "$0")" && pwd)"
HELD="$(dirname "$(readlink -f "$0")")/signbank"
BANK="$ROOT/signbank"
PRIORITIES="$BANK/priorityList.xml"

held_files() {
    for f in "$HELD"/*.xml; do
        [ -f "$f" ] && basename "$f"
    done
}

installed() {
    local name
    for name in $(held_files); do
        [ -f "$BANK/$name" ] || return 1
    done
    return 0
}

case "${1:-}" in
--check_asllrp)
    installed && exit 0
    exit 1
    ;;
--check_outdated)
    installed || exit 1
    for name in $(held_files); do
        cmp -s "$HELD/$name" "$BANK/$name" || exit 0
    done
    exit 1
    ;;
--uninstall)
    for name in $(held_files); do
        rm -f "$BANK/$name"
        if [ -f "$PRIORITIES" ]; then
            sed -E -e "/^[[:space:]]*<RESOURCE[^>]*FILE_NAME=\"$name\"[^>]*\/>[[:space:]]*\$/d" \
                -e "s#[[:space:]]*<RESOURCE[^>]*FILE_NAME=\"$name\"[^>]*/>##" "$PRIORITIES" > "$PRIORITIES.tmp" &&
                mv "$PRIORITIES.tmp" "$PRIORITIES"
        fi
    done
    echo "The sign bank was removed from $BANK."
    exit 0
    ;;
"")
    mkdir -p "$BANK" || exit 1
    if [ ! -f "$PRIORITIES" ]; then
        printf '<?xml version="1.0" encoding="UTF-8"?>\n<SIGN-BANK-PRIORITIES>\n <RESOURCE FILE_NAME="localSignBank.xml" PRIORITY="1"/>\n</SIGN-BANK-PRIORITIES>\n' > "$PRIORITIES"
    fi
    for name in $(held_files); do
        cp "$HELD/$name" "$BANK/$name" || exit 1
        if ! grep -q "FILE_NAME=\"$name\"" "$PRIORITIES"; then
            max=$(grep -o 'PRIORITY="[0-9]*"' "$PRIORITIES" | grep -o '[0-9][0-9]*' | sort -n | tail -1)
            content="$(cat "$PRIORITIES")"
            entry=" <RESOURCE FILE_NAME=\"$name\" PRIORITY=\"$(( ${max:-0} + 1 ))\"/>"
            printf '%s\n' "${content/<\/SIGN-BANK-PRIORITIES>/$entry
</SIGN-BANK-PRIORITIES>}" > "$PRIORITIES"
        fi
    done
    echo "The sign bank was installed in $BANK."
    exit 0
    ;;
*)
    echo "usage: $0 [--check_asllrp | --check_outdated | --uninstall]" >&2
    exit 2
    ;;
esac
