# Stand-in for the app's Parse backend (the real server is the maker's and cannot be had).
# Answers the Parse SDK's queries on class AppXML from parse-data/AppXML.json
# ({"<refCode>": ["<json file name>", <jsonChangeTag>]}) and serves parse-data/files/ at /files/<name>
# (the JSON feeds, and their placeholder images under img/).
# Usage: python3 parse_server.py [port]   (or env PARSE_PORT; default 1337); listens on 127.0.0.1.
import json
import os
import sys
from http.server import ThreadingHTTPServer, BaseHTTPRequestHandler
from urllib.parse import urlparse, parse_qs

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "parse-data")
FILES = os.path.join(DATA, "files")


class Handler(BaseHTTPRequestHandler):
    def base(self):
        return "http://127.0.0.1:%d/" % self.server.server_port

    def send(self, code, body, ctype="application/json"):
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def query(self, params):
        """AppXML rows whose fields equal every plain value in params["where"]."""
        where = params.get("where") or {}
        if isinstance(where, str):
            where = json.loads(where)
        with open(os.path.join(DATA, "AppXML.json")) as f:
            table = json.load(f)
        rows = []
        for ref, (name, tag) in table.items():
            row = {"objectId": "ref" + ref, "refCode": int(ref), "jsonChangeTag": tag,
                   "jsonFile": {"__type": "File", "name": name, "url": self.base() + "files/" + name}}
            if all(row.get(k) == v for k, v in where.items()):
                rows.append(row)
        return rows[:int(params.get("limit", 100))]

    def do_GET(self):
        url = urlparse(self.path)
        if url.path.startswith("/parse/classes/AppXML"):
            params = {k: v[0] for k, v in parse_qs(url.query).items()}
            return self.send(200, json.dumps({"results": self.query(params)}).encode())
        if url.path.startswith("/files/"):
            path = os.path.normpath(os.path.join(FILES, url.path[len("/files/"):]))
            if path.startswith(FILES + os.sep) and os.path.isfile(path):
                with open(path, "rb") as f:
                    body = f.read()
                return self.send(200, body, "application/json" if path.endswith(".json") else "image/png")
        self.send(404, b'{"code":101,"error":"not found"}')

    def do_POST(self):
        url = urlparse(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        if url.path.startswith("/parse/classes/AppXML"):
            params = json.loads(body or b"{}")
            return self.send(200, json.dumps({"results": self.query(params)}).encode())
        self.send(404, b'{"code":101,"error":"not found"}')

    def log_message(self, fmt, *args):
        sys.stderr.write("parse_server: " + fmt % args + "\n")


if __name__ == "__main__":
    port = int(sys.argv[1] if len(sys.argv) > 1 else os.environ.get("PARSE_PORT", 1337))
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
