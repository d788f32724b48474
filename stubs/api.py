#!/usr/bin/env python3
"""Stand-in for the site's REST API and its sign-in (OAuth) service, for runs and tests on this machine.
Python's standard library only; the data lives in memory, seeded from seed.json beside this file.
Usage: api.py [PORT] (none or 0: a free port). It prints the port it listens on, then serves on 127.0.0.1."""
import json
import secrets
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qsl, urlsplit

DATA = json.loads((Path(__file__).parent / "seed.json").read_text())
USERS = {u["id"]: u for u in DATA["users"]}
CLUBS = {c["id"]: c for c in DATA["clubs"]}
MESSAGES = DATA["messages"]
TOKENS = {}  # token -> id of the user it signs in: the seed's "me"
LOCK = threading.Lock()


class Fail(Exception):
    pass


def brief(u):
    return {"id": u["id"], "nickname": u["nickname"], "last_online": u["last_online"]}


def find(key):
    """A user by id or nickname."""
    for u in USERS.values():
        if str(u["id"]) == key or u["nickname"] == key:
            return u
    raise Fail(404)


def page(items, q):
    p, limit = int(q.get("page", 1)), int(q.get("limit", 20))
    return items[(p - 1) * limit:p * limit]


def message(m):
    return {"id": m["id"], "kind": "Private", "body": m["body"], "from": brief(USERS[m["from_id"]]), "to": brief(USERS[m["to_id"]])}


def talk(me, peer):
    """The messages between two users, newest first."""
    return [m for m in reversed(MESSAGES) if {m["from_id"], m["to_id"]} == {me, peer}]


def handle(method, path, q, body, me):
    def signed_in():
        if me is None:
            raise Fail(401)
        return USERS[me]

    match method, path:
        case "POST", ["oauth", "token"]:
            form = dict(parse_qsl(body))
            if form.get("grant_type") != "authorization_code" or not form.get("code"):
                raise Fail(400)
            token = secrets.token_hex(16)
            TOKENS[token] = DATA["me"]
            return {"access_token": token, "token_type": "Bearer", "scope": form.get("scope", "")}
        case "GET", ["api", "users", "whoami"]:
            return brief(signed_in())
        case "GET", ["api", "users", key]:
            u = find(key)
            stats = {kind: [{"name": k, "size": v} for k, v in s.items()] for kind, s in u["stats"].items()}
            return {**brief(u), "about": u["about"], "common_info": u["common_info"], "stats": {"statuses": stats},
                    "in_friends": u["id"] in USERS[me]["friends"] if me else None}
        case "GET", ["api", "users", key, "friends"]:
            return page([brief(USERS[f]) for f in find(key)["friends"]], q)
        case "GET", ["api", "users", key, "clubs"]:
            return [CLUBS[c] for c in find(key)["clubs"]]
        case "GET", ["api", "users", key, "favourites"]:
            return find(key)["favourites"]
        case "GET", ["api", "users", key, "history"]:
            return page(find(key)["history"], q)
        case "GET", ["api", "comments"]:
            return page([{**c, "user": brief(USERS[c["user_id"]])} for c in DATA["comments"]
                         if q.get("commentable_type") == "User" and str(c["commentable_id"]) == q.get("commentable_id")], q)
        case "POST" | "DELETE", ["api", "friends", key]:
            friends, u = signed_in()["friends"], find(key)
            if method == "POST" and u["id"] not in friends:
                friends.append(u["id"])
            elif method == "DELETE" and u["id"] in friends:
                friends.remove(u["id"])
            return {"notice": "ok"}
        case "GET", ["api", "dialogs"]:
            me = signed_in()["id"]
            peers = dict.fromkeys(m["to_id"] if m["from_id"] == me else m["from_id"] for m in reversed(MESSAGES) if me in (m["from_id"], m["to_id"]))
            return [{"target_user": brief(USERS[p]), "message": message(talk(me, p)[0])} for p in peers]
        case "GET", ["api", "dialogs", key]:
            return page([message(m) for m in talk(signed_in()["id"], find(key)["id"])], q)
        case "DELETE", ["api", "dialogs", key]:
            for m in talk(signed_in()["id"], find(key)["id"]):
                MESSAGES.remove(m)
            return {"notice": "deleted"}
        case "POST", ["api", "messages"]:
            me, m = signed_in()["id"], json.loads(body or "{}").get("message", {})
            if m.get("from_id") != me or m.get("to_id") not in USERS or not m.get("body"):
                raise Fail(422)
            MESSAGES.append({"id": max((x["id"] for x in MESSAGES), default=0) + 1, "from_id": me, "to_id": m["to_id"], "body": m["body"]})
            return message(MESSAGES[-1])
    raise Fail(404)


class Handler(BaseHTTPRequestHandler):
    def serve(self):
        url = urlsplit(self.path)
        body = self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode()
        auth = self.headers.get("Authorization", "")
        try:
            with LOCK:
                code, out = 200, handle(self.command, url.path.strip("/").split("/"), dict(parse_qsl(url.query)), body,
                                        TOKENS.get(auth.removeprefix("Bearer ")))
        except Fail as e:
            code, out = e.args[0], {"error": e.args[0]}
        data = json.dumps(out).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    do_GET = do_POST = do_DELETE = serve

    def log_message(self, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 0), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()
