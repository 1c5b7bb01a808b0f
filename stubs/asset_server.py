#!/usr/bin/env python3
"""A stand-in for the festival's asset server, not the real one: it serves a folder over HTTP on
127.0.0.1 with Python's http.server. Lay the folder out as the app asks for its files:

  festival/2020/OTA_FOLDER_ID/latest/version        the latest OTA version, a plain integer
  festival/2020/OTA_FOLDER_ID/latest/schedule.zip   holding the schedule's .sqlite file
  festival/2020/OTA_FOLDER_ID/latest/data-vN.zip    the data of version N, maps.json among it
  festival/2020/maps/map-N.zip                      map N

Usage: python3 stubs/asset_server.py FOLDER [PORT]   (port 8000 by default)
"""
import functools
import http.server
import sys

folder = sys.argv[1]
port = int(sys.argv[2]) if len(sys.argv) > 2 else 8000
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=folder)
print(f"serving {folder} on http://127.0.0.1:{port}/", flush=True)
http.server.ThreadingHTTPServer(("127.0.0.1", port), handler).serve_forever()
