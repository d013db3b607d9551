#!/usr/bin/env python3
"""Writes aapt2's --stable-ids file from the numeric ids that the first commit's R classes give.

Usage: stable_ids.py SRC_DIR > stable-ids.txt
Every resource of the R.java files in the tree (com.ixvano.dmagazine's, androidx.recyclerview's and the
modules' own: jp.ixrivo.app, com.talbeza.bookreader, jp.welvimex...) lives in the one resource table
of package com.ixvano.dmagazine, so each keeps exactly the id that the code compiles with.
"""
import pathlib
import re
import sys

CLASS = re.compile(r'static final class (\w+)\s*\{')
FIELD = re.compile(r'(?:public static int\s+)?(\w+)\s*=\s*(-?\d+)\s*;')


def main(src):
    ids = {}
    for path in sorted(pathlib.Path(src).rglob('R.java')):
        kind = None
        for line in open(path, encoding='utf-8'):
            m = CLASS.search(line)
            if m:
                kind = m.group(1)
                continue
            if kind in (None, 'styleable') or '[]' in line:
                continue
            m = FIELD.search(line)
            if m:
                key, value = f'{kind}/{m.group(1)}', int(m.group(2))
                if ids.setdefault(key, value) != value:
                    sys.exit(f'{path}: {key} = {value}, elsewhere {ids[key]}')
    for key, value in sorted(ids.items(), key=lambda kv: kv[1]):
        print(f'com.ixvano.dmagazine:{key} = 0x{value & 0xffffffff:08x}')


if __name__ == '__main__':
    main(sys.argv[1])
