#!/usr/bin/env bash
# Builds the native stand-ins in stubs/ (each *.c a JNI library that cannot be had, see its header)
# for the host JVM with gcc into TARGET_DIR/native, which the tests' JVM has on java.library.path.
# A file libNAME.c or NAME.c gives libNAME.so.  Usage: native.sh PROJECT_DIR TARGET_DIR JAVA_HOME
set -euo pipefail
root=$1
out=$2/native
jdk=$3
mkdir -p "$out"
find "$root/stubs" -name '*.c' -print0 | while IFS= read -r -d '' src; do
  name=$(basename "$src" .c)
  lib=$out/lib${name#lib}.so
  if [ ! -f "$lib" ] || [ "$src" -nt "$lib" ]; then
    gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$lib" "$src"
  fi
done
