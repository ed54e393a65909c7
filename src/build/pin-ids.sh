#!/usr/bin/env bash
# Writes a res/values/public.xml that gives every resource the build defines the id that the
# committed resource table (net/simonvt/menudrawer/R.java) gives it. Resources the table does not
# name are left to aapt.
# Usage: pin-ids.sh <R.java> <unpinned .ap_> <public.xml to write>
set -euo pipefail
mkdir -p "$(dirname "$3")"
aapt dump resources "$2" |
  sed -n 's/^ *spec resource 0x[0-9a-f]* [^:]*:\([a-z]*\)\/\([^:]*\):.*/\1 \2/p' |
  awk -v table="$1" '
    BEGIN {
      while ((getline line < table) > 0) {
        if (match(line, /static final class [a-z]+ /)) { type = substr(line, RSTART + 19, RLENGTH - 20) }
        else if (match(line, /static int [A-Za-z0-9_]+=0x[0-9a-f]+;/)) {
          split(substr(line, RSTART + 11, RLENGTH - 12), kv, "=")
          id[type "/" kv[1]] = kv[2]
        }
      }
      print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>"
    }
    {
      field = $2; gsub(/\./, "_", field)
      if (($1 "/" field) in id) {
        if ($1 == "id") print "    <item type=\"id\" name=\"" $2 "\"/>"
        print "    <public type=\"" $1 "\" name=\"" $2 "\" id=\"" id[$1 "/" field] "\"/>"
      }
    }
    END { print "</resources>" }' > "$3"
