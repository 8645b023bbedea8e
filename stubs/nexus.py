# Stand-in for the Nexus 2 repository manager: serves <folder> on 127.0.0.1:<port> as the content of
# the releases repository. GET of a folder lists it as JSON; DELETE removes a folder or file for real.
# Start: python3 stubs/nexus.py <folder> <port>
import json
import os
import shutil
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import unquote, urlsplit

PREFIX = "/nexus/service/local/repositories/releases/content/"
root, port = sys.argv[1], int(sys.argv[2])


class Handler(BaseHTTPRequestHandler):
    def target(self):
        path = unquote(urlsplit(self.path).path)
        return path[len(PREFIX):].strip("/") if path.startswith(PREFIX) else None

    def answer(self, code, body=b""):
        self.send_response(code)
        if body:
            self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        rel = self.target()
        if rel is None or not os.path.isdir(os.path.join(root, rel)):
            return self.answer(404, b"Item not found")
        base = "http://127.0.0.1:%d%s%s" % (port, PREFIX, rel + "/" if rel else "")
        data = []
        for name in sorted(os.listdir(os.path.join(root, rel))):
            leaf = not os.path.isdir(os.path.join(root, rel, name))
            data.append({"resourceURI": base + name + ("" if leaf else "/"), "text": name, "leaf": leaf})
        self.answer(200, json.dumps({"data": data}).encode())

    def do_DELETE(self):
        rel = self.target()
        local = os.path.join(root, rel or "")
        if not rel or not os.path.exists(local):
            return self.answer(404, b"Item not found")
        shutil.rmtree(local) if os.path.isdir(local) else os.remove(local)
        self.answer(204)


HTTPServer(("127.0.0.1", port), Handler).serve_forever()
