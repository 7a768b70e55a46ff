#!/usr/bin/env python3
"""Replacement server for the services behind the app's fixed addresses (standard library only).

The JVM's proxy setting sends every plain-HTTP request of the app here; the request line then holds
the absolute URL, and the answer depends on its path alone, whatever host it names:
  .../LD_UADB/MapServer/0/query            place search (ArcGIS REST query on data.json's places)
  .../HN_THEMATIC/MapServer/{0,1}/query    thematic layers: cities (polygons) and hazards (points)
  .../MapServer/tile/{level}/{row}/{col}   a plain 256x256 PNG tile made on request
  .../NAServer/road_analyst/solve          a route on a grid of east-west and north-south streets in Hunan
  .../uploadImageService/...               photo upload (multipart POST), search by extent, images
Usage: server.py PORT
"""
import email.parser
import json
import math
import os
import re
import struct
import sys
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), 'data.json'), encoding='utf-8'))
LAYERS = {'LD_UADB/MapServer/0': DATA['places'], 'HN_THEMATIC/MapServer/0': DATA['cities'],
          'HN_THEMATIC/MapServer/1': DATA['hazards']}
PHOTOS = []
LOCK = threading.Lock()


class QueryError(Exception):
    pass


def where_matches(where, attrs):
    """Evaluates the WHERE forms the app writes: terms `FIELD like '...'` and `1=1`, joined by and / OR."""
    if not where or not where.strip():
        return True
    groups = [[[]]]
    for tok in re.findall(r"'(?:[^']|'')*'|[^\s']+", where):
        if tok.upper() == 'OR':
            groups.append([[]])
        elif tok.upper() == 'AND':
            groups[-1].append([])
        else:
            groups[-1][-1].append(tok)
    return any(all(term_matches(t, attrs) for t in group) for group in groups)


def term_matches(term, attrs):
    if term == ['1=1']:
        return True
    if len(term) == 3 and term[1].lower() == 'like' and term[2].startswith("'"):
        pattern = term[2][1:-1].replace("''", "'")
        regex = ''.join('.*' if c == '%' else '.' if c == '_' else re.escape(c) for c in pattern)
        return re.fullmatch(regex, str(attrs.get(term[0], '')), re.S) is not None
    raise QueryError('unsupported where term: ' + ' '.join(term))


def inside(x, y, ring):
    """Ray casting: whether the point lies inside the ring."""
    result = False
    for (x1, y1), (x2, y2) in zip(ring, ring[1:] + ring[:1]):
        if (y1 > y) != (y2 > y) and x < (x2 - x1) * (y - y1) / (y2 - y1) + x1:
            result = not result
    return result


def query(rows, params):
    where = params.get('where', [''])[0]
    ids = params.get('objectIds', [''])[0]
    ids = {int(i) for i in ids.split(',') if i} if 'objectIds' in params else None
    rings = json.loads(params['geometry'][0])['rings'][0] if 'geometry' in params else None
    fields = params.get('outFields', ['*'])[0]
    keys = [k for k in rows[0] if k not in ('x', 'y', 'rings')]
    fields = keys if fields in ('', '*') else fields.split(',')
    with_geometry = params.get('returnGeometry', ['true'])[0] == 'true'
    features = []
    for row in rows:
        if ids is not None and row['ObjectID'] not in ids:
            continue
        if rings is not None and ('x' not in row or not inside(row['x'], row['y'], rings)):
            continue
        if not where_matches(where, row):
            continue
        feature = {'attributes': {f: row.get(f) for f in fields}}
        if with_geometry:
            feature['geometry'] = {'x': row['x'], 'y': row['y']} if 'x' in row else {'rings': row['rings']}
        features.append(feature)
    kind = lambda f: ('esriFieldTypeOID' if f == 'ObjectID' else 'esriFieldTypeDouble'
                      if isinstance(rows[0].get(f), (int, float)) else 'esriFieldTypeString')
    return {'objectIdFieldName': 'ObjectID', 'spatialReference': {'wkid': 4490},
            'fields': [{'name': f, 'alias': f, 'type': kind(f)} for f in fields], 'features': features}


def png(width, height, rgb, border):
    row = b'\x00' + bytes(border) + bytes(rgb) * (width - 2) + bytes(border)
    edge = b'\x00' + bytes(border) * width
    raw = edge + row * (height - 2) + edge

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data) & 0xffffffff)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def tile(service, level):
    """A plain tile: its colour tells the service (vector, image, ...) and the level."""
    hue = zlib.crc32(service.encode()) % 360
    light = 0.55 + 0.02 * (level % 10)
    c = (1 - abs(2 * light - 1)) * 0.5
    x = c * (1 - abs((hue / 60) % 2 - 1))
    r, g, b = [(c, x, 0), (x, c, 0), (0, c, x), (0, x, c), (x, 0, c), (c, 0, x)][hue // 60]
    m = light - c / 2
    return png(256, 256, [int((v + m) * 255) for v in (r, g, b)], (200, 200, 200))


def metres(x1, y1, x2, y2):
    """Ground distance in metres of a short east-west or north-south stretch, in degrees."""
    return math.hypot((x2 - x1) * 111320 * math.cos(math.radians((y1 + y2) / 2)), (y2 - y1) * 110540)


NETWORK = (108.7, 24.6, 114.3, 30.2)  # the streets cover Hunan: xmin, ymin, xmax, ymax


def solve(params):
    """Routes along a grid of streets: east or west to the end's longitude, then north or south."""
    try:
        stops = json.loads(params['stops'][0])['features']
        (x1, y1), (x2, y2) = [(float(s['geometry']['x']), float(s['geometry']['y'])) for s in stops]
    except (KeyError, ValueError, TypeError, IndexError):
        return {'error': {'code': 400, 'message': 'Unable to complete operation.',
                          'details': ['Stops could not be read.']}}
    if not all(NETWORK[0] <= x <= NETWORK[2] and NETWORK[1] <= y <= NETWORK[3] for x, y in ((x1, y1), (x2, y2))):
        return {'error': {'code': 400, 'message': 'Unable to complete operation.',
                          'details': ['A stop lies outside the road network.']}}
    steps, path = [], [[x1, y1]]
    for (ax, ay), (bx, by), word in (((x1, y1), (x2, y1), '向东' if x2 > x1 else '向西'),
                                     ((x2, y1), (x2, y2), '向北' if y2 > y1 else '向南')):
        length = metres(ax, ay, bx, by)
        if length >= 1:
            path.append([bx, by])
            steps.append({'attributes': {'length': round(length), 'text': '%s行驶%d米' % (word, round(length))},
                          'geometry': {'paths': [[[ax, ay], [bx, by]]]}})
    total = sum(s['attributes']['length'] for s in steps)
    steps.insert(0, {'attributes': {'length': 0, 'text': '从起点出发'}, 'geometry': {'paths': [[[x1, y1], [x1, y1]]]}})
    steps.append({'attributes': {'length': 0, 'text': '到达终点'}, 'geometry': {'paths': [[[x2, y2], [x2, y2]]]}})
    return {'routes': {'spatialReference': {'wkid': 4490}, 'features': [
        {'attributes': {'Name': '起点 - 终点', 'Total_Length': total}, 'geometry': {'paths': [path]}}]},
        'directions': [{'routeName': '起点 - 终点', 'summary': {'totalLength': total}, 'features': steps}]}


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, kind='application/json; charset=utf-8', status=200):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', kind)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_GET(self):
        url = urlsplit(self.path)
        path, params = url.path, parse_qs(url.query, keep_blank_values=True)
        host = url.netloc or self.headers.get('Host', '')
        m = re.search(r'/rest/services/(.+)/query$', path)
        if m and m.group(1) in LAYERS:
            try:
                return self.answer(query(LAYERS[m.group(1)], params))
            except (QueryError, ValueError, KeyError) as e:
                return self.answer({'error': {'code': 400, 'message': str(e), 'details': []}})
        m = re.search(r'/rest/services/(.+)/MapServer/tile/(\d+)/(\d+)/(\d+)$', path)
        if m:
            return self.answer(tile(m.group(1), int(m.group(2))), 'image/png')
        if path.endswith('/NAServer/road_analyst/solve'):
            return self.answer(solve(params))
        m = re.search(r'/uploadImageService/picItem/findByMapExent/([-\d.]+)/([-\d.]+)/([-\d.]+)/([-\d.]+)$', path)
        if m:
            xmin, ymin, xmax, ymax = map(float, m.groups())
            with LOCK:
                found = [p for p in PHOTOS if xmin <= p['lon'] <= xmax and ymin <= p['lat'] <= ymax]
            return self.answer([{k: p[k] for k in ('picId', 'picName', 'picDesc', 'lon', 'lat')}
                                | {'thumbUrl': 'http://%s/uploadImageService/picItem/thumb/%d' % (host, p['picId'])}
                                for p in found])
        m = re.search(r'/uploadImageService/picItem/(?:thumb/)?(\d+)$', path)
        if m:
            with LOCK:
                photo = next((p for p in PHOTOS if p['picId'] == int(m.group(1))), None)
            if photo:
                return self.answer(photo['image'], photo['type'])
        self.answer({'error': {'code': 404, 'message': 'not found: ' + path, 'details': []}}, status=404)

    def do_POST(self):
        path = urlsplit(self.path).path
        body = self.rfile.read(int(self.headers.get('Content-Length', 0)))
        if not path.endswith('/uploadImageService/picItemUpload/upload'):
            return self.answer({'error': {'code': 404, 'message': 'not found', 'details': []}}, status=404)
        message = email.parser.BytesParser().parsebytes(
            b'Content-Type: ' + self.headers['Content-Type'].encode() + b'\r\n\r\n' + body)
        form = {}
        for part in message.get_payload() if message.is_multipart() else []:
            form[part.get_param('name', header='content-disposition')] = part
        try:
            text = lambda name: form[name].get_payload(decode=True).decode('utf-8')
            with LOCK:
                photo = {'picId': len(PHOTOS) + 1, 'picName': text('picName'), 'picDesc': text('picDesc'),
                         'lon': float(text('lon')), 'lat': float(text('lat')),
                         'image': form['file'].get_payload(decode=True),
                         'type': form['file'].get_content_type()}
                PHOTOS.append(photo)
        except (KeyError, ValueError, AttributeError):
            return self.answer({'success': False, 'message': 'file, lon, lat, picName and picDesc are needed'},
                               status=400)
        self.answer({'success': True, 'picId': photo['picId']})

    def log_message(self, fmt, *args):
        pass


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
