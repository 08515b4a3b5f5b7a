"""Stand-in for the two servers that AliOssStorage talks to: Aliyun's object store (OSS, path style,
objects kept in memory) and the app server's token URL (GET /sts?token=T), which hands out
temporary credentials. Usage: python3 stubs/oss_server.py PORT"""
import json, sys, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlparse

objects, tokens = {}, set()


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def answer(self, status, body=b'', etag=None):
        self.send_response(status)
        self.send_header('x-oss-request-id', uuid.uuid4().hex)
        if etag:
            self.send_header('ETag', etag)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        if self.command != 'HEAD':
            self.wfile.write(body)

    def error(self, status, code, message):
        xml = ('<?xml version="1.0" encoding="UTF-8"?>\n<Error><Code>%s</Code><Message>%s</Message>'
               '<RequestId>%s</RequestId><HostId>127.0.0.1</HostId></Error>' % (code, message, uuid.uuid4().hex))
        self.answer(status, xml.encode())

    def do_GET(self):
        url = urlparse(self.path)
        if url.path != '/sts':
            return self.object()
        token = parse_qs(url.query).get('token', [''])[0]
        if token:
            security_token = uuid.uuid4().hex
            tokens.add(security_token)
            body = {'StatusCode': 200, 'AccessKeyId': 'STS.' + token, 'AccessKeySecret': uuid.uuid4().hex,
                    'SecurityToken': security_token,
                    'Expiration': time.strftime('%Y-%m-%dT%H:%M:%SZ', time.gmtime(time.time() + 3600))}
        else:
            body = {'StatusCode': 403, 'ErrorCode': 'InvalidToken', 'ErrorMessage': 'login token is empty'}
        self.answer(200, json.dumps(body).encode())

    def object(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if self.headers.get('x-oss-security-token') not in tokens:
            return self.error(403, 'InvalidAccessKeyId', 'The security token is not valid.')
        key = unquote(urlparse(self.path).path)
        if self.command == 'PUT':
            objects[key] = body
            return self.answer(200, etag='"%s"' % uuid.uuid4().hex.upper())
        if self.command == 'DELETE':
            objects.pop(key, None)
            return self.answer(204)
        if key not in objects:
            return self.error(404, 'NoSuchKey', 'The specified key does not exist.')
        self.answer(200, objects[key])

    do_HEAD = do_PUT = do_DELETE = object


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
