#!/bin/bash
# Stand-in for Update.command, the script that comes with the installed program and, run as
# "Update.command --patch --install latest", fetches the latest patch of the program from a
# server that is not here and installs it. Without that server there is no newer version to
# find: the stand-in says so and leaves the installed program as it is.
set -u

if [ "$*" != "--patch --install latest" ]; then
    echo "usage: $0 --patch --install latest" >&2
    exit 2
fi
echo "No update server can be reached from here, so no newer version of this program was found."
echo "The installed program in $(cd "$(dirname "$0")" && pwd) was left as it is."
exit 0
