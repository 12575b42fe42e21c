# Stand-in for the app's backend API (HostUrl.apiUrl3 = http://127.0.0.1:PORT/app-api/, paymentUrl = .../site/).
# Python 3 standard library only. Loads catalogue.json, stores what the app writes in sqlite and reads it back.
# Requests under /pay/ go to gateway.py (the payment gateway stand-in) when it is present, else 404 JSON.
# SMS (OTP) and mail are kept in the outbox (GET /stub/outbox) instead of being sent.
# Usage: python3 server.py PORT [--db PATH]   (PORT 0 = a free port; prints "LISTENING <port>" first)
import base64, datetime as dt, json, os, random, re, secrets, sqlite3, sys, tempfile, threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlsplit, parse_qsl, unquote

HERE = os.path.dirname(os.path.abspath(__file__))
CAT = json.load(open(os.path.join(HERE, 'catalogue.json')))
DAYS = ['monday', 'tuesday', 'wednesday', 'thursday', 'friday', 'saturday', 'sunday']  # date.weekday() order
CART_DAYS = {'sunday': 'sDay', 'monday': 'mDay', 'tuesday': 'tDay', 'wednesday': 'wDay', 'thursday': 'thDay',
             'friday': 'fDay', 'saturday': 'satDay'}
EMAIL = re.compile(r'^[^@\s]+@[^@\s]+\.[^@\s]+$')
PNG = base64.b64decode('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==')
SCHEMA = '''
CREATE TABLE IF NOT EXISTS customer(customer_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT UNIQUE, name TEXT DEFAULT '',
  email TEXT DEFAULT '', address TEXT DEFAULT '', region_id TEXT DEFAULT '', location_id TEXT DEFAULT '', gcm_id TEXT,
  auth_key TEXT DEFAULT '', pending_key TEXT, otp TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS subscription(subscription_id INTEGER PRIMARY KEY AUTOINCREMENT, customer_id INTEGER, type TEXT,
  product_id TEXT, package_id TEXT, vendor_id TEXT, sunday INTEGER DEFAULT 0, monday INTEGER DEFAULT 0, tuesday INTEGER DEFAULT 0,
  wednesday INTEGER DEFAULT 0, thursday INTEGER DEFAULT 0, friday INTEGER DEFAULT 0, saturday INTEGER DEFAULT 0,
  repeat_weekly INTEGER DEFAULT 0, alternate_day INTEGER DEFAULT 0, quantity INTEGER DEFAULT 0, is_paused INTEGER DEFAULT 0,
  start_date TEXT, end_date TEXT DEFAULT '', order_id INTEGER, deleted INTEGER DEFAULT 0, timestamp TEXT);
CREATE TABLE IF NOT EXISTS sub_update(subscription_id INTEGER, date TEXT, quantity INTEGER, timestamp TEXT,
  PRIMARY KEY(subscription_id, date));
CREATE TABLE IF NOT EXISTS orders(order_id INTEGER PRIMARY KEY AUTOINCREMENT, customer_id INTEGER, delivery_date TEXT,
  order_type TEXT, order_amount REAL, vendor_id TEXT, location_id TEXT, address TEXT, created TEXT);
CREATE TABLE IF NOT EXISTS wallet(wallet_transaction_id INTEGER PRIMARY KEY AUTOINCREMENT, customer_id INTEGER, amount REAL,
  type TEXT, reason TEXT, description TEXT, timestamp TEXT);
CREATE TABLE IF NOT EXISTS delivery_pref(dp_id INTEGER PRIMARY KEY AUTOINCREMENT, customer_id INTEGER UNIQUE, sunday_dt_id TEXT,
  monday_dt_id TEXT, tuesday_dt_id TEXT, wednesday_dt_id TEXT, thursday_dt_id TEXT, friday_dt_id TEXT, saturday_dt_id TEXT,
  deliver_through TEXT);
CREATE TABLE IF NOT EXISTS cash_request(id INTEGER PRIMARY KEY AUTOINCREMENT, customer_id INTEGER, email TEXT, date TEXT,
  time TEXT, amount REAL, created TEXT);
CREATE TABLE IF NOT EXISTS delivered(subscription_id INTEGER, date TEXT, PRIMARY KEY(subscription_id, date));
CREATE TABLE IF NOT EXISTS bottle_return(customer_id INTEGER, package_id TEXT, quantity INTEGER, time TEXT);
CREATE TABLE IF NOT EXISTS outbox_sms(id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, text TEXT, otp TEXT, time TEXT);
CREATE TABLE IF NOT EXISTS outbox_mail(id INTEGER PRIMARY KEY AUTOINCREMENT, to_addr TEXT, subject TEXT, body TEXT, time TEXT);
CREATE TABLE IF NOT EXISTS pay_txn(access_key TEXT PRIMARY KEY, txnid TEXT, customer_id TEXT, amount REAL,
  status TEXT DEFAULT 'pending', payment_option TEXT, cancel_reason TEXT, credited INTEGER DEFAULT 0, created TEXT);
CREATE TABLE IF NOT EXISTS gateway_mode(paid INTEGER);
INSERT INTO sqlite_sequence(name, seq) SELECT 'customer', 1000 WHERE NOT EXISTS (SELECT 1 FROM sqlite_sequence WHERE name='customer');
INSERT INTO sqlite_sequence(name, seq) SELECT 'orders', 5000 WHERE NOT EXISTS (SELECT 1 FROM sqlite_sequence WHERE name='orders');
'''

# ---------- catalogue look-ups ----------
BY = lambda key, rows: {r[key]: r for r in rows}
REGIONS, LOCATIONS = BY('region_id', CAT['regions']), BY('location_id', CAT['locations'])
CATEGORIES, BRANDS, VENDORS = BY('product_category_id', CAT['categories']), BY('brand_id', CAT['brands']), BY('vendor_id', CAT['vendors'])
PRODUCTS = BY('product_id', CAT['products'])
PACKAGES = {k['product_package_id']: (p, k) for p in CAT['products'] for k in p['packages']}


class Fail(Exception):
    def __init__(self, http, code, msg):
        self.http, self.code, self.msg = http, code, msg


def now(): return dt.datetime.now().strftime('%Y-%m-%d %H:%M:%S')
def today(): return dt.date.today()
def s(v): return '' if v is None else str(v)


def parse_date(v):
    v = s(v).strip()
    for pat, order in ((r'(\d{4})-(\d{1,2})-(\d{1,2})$', (0, 1, 2)), (r'(\d{1,2})[/-](\d{1,2})[/-](\d{4})$', (2, 1, 0))):
        m = re.match(pat, v)
        if m:
            try: return dt.date(*(int(m.group(i + 1)) for i in order))
            except ValueError: pass
    raise Fail(200, 400, 'Invalid date')


def num(v, what='quantity'):
    try:
        n = float(s(v).strip() or 0)
    except ValueError:
        raise Fail(200, 400, 'Invalid ' + what)
    if n < 0: raise Fail(200, 400, 'Invalid ' + what)
    return n


def flag(v):  # bool, int or text -> 0/1
    if isinstance(v, bool): return int(v)
    return 0 if s(v).strip().lower() in ('', '0', 'false', 'null', 'no') else 1


def url(base, p): return base + p if isinstance(p, str) and p.startswith('/') else p
def intstr(x): return str(int(round(float(x or 0))))


def product_obj(base, p, k, vendor_id):
    v = VENDORS.get(vendor_id, {})
    o = {'product_id': p['product_id'], 'product_name': p['product_name'], 'brand_name': BRANDS[p['brand_id']]['brand_name'],
         'product_description': p['product_description'], 'product_image': url(base, p['product_image']),
         'product_thumbs': url(base, p['product_thumbs']), 'product_type': p['product_type'],
         'product_category_name': CATEGORIES[p['product_category_id']]['product_category_name'],
         'product_package_id': k['product_package_id'], 'product_package_name': k['product_package_name'],
         'product_price': k['product_price'], 'product_package_mrp': k['product_package_mrp'],
         'prepaid_charge': k['prepaid_charge'], 'postpaid_charge': k['postpaid_charge'],
         'vendor_id': vendor_id, 'vendor_name': v.get('vendor_name', ''), 'vendor_product_price_id': '%s%s' % (vendor_id, k['product_package_id']),
         'product_attributes': [{'attributes_heads_value': [{'attribute_name': a} for a in p.get('attributes', [])]}],
         'sample': None}
    if 'to_be_consumed_in' in p: o.update(to_be_consumed_in=p['to_be_consumed_in'], quantity='1')
    if 'subscription_setting' in p: o['subscription_setting'] = p['subscription_setting']
    return o


def location_vendor(location_id):
    loc = LOCATIONS.get(s(location_id))
    return loc['vendor_id'] if loc else None


def settings(base=''):
    d = {k: url(base, v) for k, v in CAT['settings'].items()}
    d['cron_date'] = (today() + dt.timedelta(days=1)).isoformat()  # first date the customer may still change
    return d


# ---------- store helpers ----------
class Ctx:  # what the gateway gets: .db and .base
    def __init__(self, db, base): self.db, self.base = db, base


def settle_deliveries(db, cid):
    """Debits, once each, the days a plan (type "S") delivered up to today: the wallet's "Product Plan" entries."""
    t = today()
    for sub in db.execute("SELECT * FROM subscription WHERE customer_id=? AND type='S' AND is_paused=0", (cid,)).fetchall():
        p, k = PACKAGES[sub['package_id']]
        d = parse_date(sub['start_date'])
        while d <= t:
            q = qty_on(db, sub, d)[0]
            if q > 0 and db.execute('INSERT OR IGNORE INTO delivered(subscription_id, date) VALUES(?,?)',
                                    (sub['subscription_id'], d.isoformat())).rowcount:
                wallet_add(db, cid, q * (float(k['product_price']) + float(k['prepaid_charge'])), 'Debit', 'Product Plan',
                           '%s %s (%s) x %d, %s' % (BRANDS[p['brand_id']]['brand_name'], p['product_name'],
                                                    k['product_package_name'], q, d.isoformat()))
            d += dt.timedelta(days=1)


def wallet_amount(db, cid):
    settle_deliveries(db, cid)
    r = db.execute("SELECT COALESCE(SUM(CASE WHEN type='Credit' THEN amount ELSE -amount END),0) FROM wallet WHERE customer_id=?", (cid,)).fetchone()[0]
    return round(r, 2)


def wallet_add(db, cid, amount, typ, reason, desc):
    db.execute('INSERT INTO wallet(customer_id,amount,type,reason,description,timestamp) VALUES(?,?,?,?,?,?)',
               (cid, amount, typ, reason, s(desc), now()))


def qty_on(db, sub, d, with_override=True):
    """Quantity the subscription row delivers on date d (0 = nothing), and whether a per-day change exists."""
    if sub['deleted']: return 0, False
    start = parse_date(sub['start_date'])
    if d < start or (sub['end_date'] and d > parse_date(sub['end_date'])): return 0, False
    o = db.execute('SELECT quantity FROM sub_update WHERE subscription_id=? AND date=?',
                   (sub['subscription_id'], d.isoformat())).fetchone() if with_override else None
    if o is not None: return o[0], True
    if sub['type'] == 'O': return (sub[DAYS[d.weekday()]] if d == start else 0), False
    if sub['alternate_day']: return (sub['quantity'] if (d - start).days % 2 == 0 else 0), False
    if not sub['repeat_weekly'] and (d - start).days >= 7: return 0, False
    return sub[DAYS[d.weekday()]], False


def sub_obj(db, base, sub, d=None):
    p, k = PACKAGES[sub['package_id']]
    o = product_obj(base, p, k, sub['vendor_id'])
    price, charge = float(k['product_price']), float(k['prepaid_charge'])
    r = {'subscription_id': s(sub['subscription_id']), 'customer_id': s(sub['customer_id']), 'subscriptions_type': sub['type'],
         'product_id': o['product_id'], 'product_name': o['product_name'], 'brand_name': o['brand_name'],
         'product_category_name': o['product_category_name'], 'product_package_id': o['product_package_id'],
         'product_package_name': o['product_package_name'], 'product_thumbs': o['product_thumbs'], 'product_image': o['product_image'],
         'quantity': s(sub['quantity']), 'repeat_weekly': s(sub['repeat_weekly']), 'alternate_day': s(sub['alternate_day']),
         'is_paused': s(sub['is_paused']), 'start_date': sub['start_date'], 'end_date': sub['end_date'] or '',
         'timestamp': sub['timestamp'], 'unit_price': '%g' % (price + charge), 'discounted_price': k['product_price'],
         'product_package_mrp': k['product_package_mrp'], 'delivery_charge': k['prepaid_charge'],
         'vendor_id': o['vendor_id'], 'vendor_name': o['vendor_name'], 'flag': False}
    for day in DAYS: r[day] = s(sub[day])
    if 'subscription_setting' in o: r['subscription_setting'] = o['subscription_setting']
    if d is not None:  # a day's view: that day's quantity in its weekday column (and in quantity for alternate rows)
        q, changed = qty_on(db, sub, d)
        r[DAYS[d.weekday()]] = s(q)
        if sub['alternate_day']: r['quantity'] = s(q)
        r['flag'], r['date'] = changed, d.isoformat()
    return r


def day_rows(db, cid, d):
    out = []
    for sub in db.execute('SELECT * FROM subscription WHERE customer_id=? AND deleted=0 ORDER BY subscription_id', (cid,)):
        q, _ = qty_on(db, sub, d)
        if q > 0: out.append(sub)
    return out


def bottles(db, base, cid):
    out, t = [], today()
    pkgs = [r[0] for r in db.execute('SELECT DISTINCT package_id FROM subscription WHERE customer_id=? ORDER BY package_id', (cid,))]
    for pid in pkgs:
        p, k = PACKAGES[pid]
        if not k.get('returnable_bottle'): continue
        debits = 0
        for sub in db.execute('SELECT * FROM subscription WHERE customer_id=? AND package_id=?', (cid, pid)):
            d = parse_date(sub['start_date'])
            while d <= t:
                debits += 0 if sub['is_paused'] else qty_on(db, sub, d)[0]
                d += dt.timedelta(days=1)
        credits = db.execute('SELECT COALESCE(SUM(quantity),0) FROM bottle_return WHERE customer_id=? AND package_id=?', (cid, pid)).fetchone()[0]
        out.append({'product_package_id': pid, 'brand_name': BRANDS[p['brand_id']]['brand_name'], 'product_name': p['product_name'],
                    'product_package_name': k['product_package_name'], 'total_debits': s(debits), 'total_credits': s(credits),
                    'balance': s(debits - credits), 'product_package_image': url(base, p['product_thumbs'])})
    return out


def customer_obj(db, base, c, key=None):
    cid = c['customer_id']
    loc, reg = LOCATIONS.get(c['location_id']), REGIONS.get(c['region_id'])
    w = wallet_amount(db, cid)
    st = settings()
    code = 'REF%d' % cid
    return {'customer_id': s(cid), 'user_id': s(cid + 1000), 'customer_name': c['name'], 'user_name': c['name'],
            'customer_phn_number': c['phone'], 'customer_email': c['email'], 'customer_address': c['address'],
            'region_id': c['region_id'], 'region_name': reg['region_name'] if reg else '',
            'location_id': c['location_id'], 'location_name': '%s, %s' % (loc['area'], loc['subarea']) if loc else '',
            'vendor_id': loc['vendor_id'] if loc else '', 'referral_code': code,
            'referral_sms': 'Get Rs. %s off your first milk delivery: sign up with my referral code %s.' % (st['REFEREE_BONUS'], code),
            'auth_key': c['auth_key'] if key is None else key, 'wallet_amount': w,
            'CASH_COLLECTION_MIN_LIMIT': st['CASH_COLLECTION_MIN_LIMIT'], 'bottles': bottles(db, base, cid),
            'customer_profile_image': '', 'user_profile_image': ''}


# ---------- request context ----------
class Req:
    def __init__(self, h, db, base, path, qs, body):
        self.h, self.db, self.base, self.path, self.qs, self.raw = h, db, base, path, qs, body
        self.q = dict(parse_qsl(qs, keep_blank_values=True))

    def json(self):
        try: return json.loads(self.raw.decode('utf-8') or 'null')
        except ValueError: raise Fail(400, 400, 'Invalid JSON body')

    def obj(self):
        b = self.json()
        if not isinstance(b, dict): raise Fail(400, 400, 'Expected a JSON object')
        return b

    def items(self):  # a JSON array of objects (a single object is taken as one item)
        b = self.json()
        b = [b] if isinstance(b, dict) else b
        if not isinstance(b, list) or not all(isinstance(x, dict) for x in b): raise Fail(400, 400, 'Expected a JSON array')
        return b

    def auth(self, cid=None, need_key=False):
        """Non-empty unknown key -> 403; a known key must belong to cid when one is named. An empty key is refused only
        where every caller sends one (need_key); otherwise the customer named by cid is used."""
        key = (self.h.headers.get('Auth-Key') or '').strip()
        if key:
            c = self.db.execute('SELECT * FROM customer WHERE auth_key=? AND auth_key!=?', (key, '')).fetchone()
            if not c: raise Fail(403, 403, 'Access Denied')
            if cid not in (None, '') and s(cid) != s(c['customer_id']): raise Fail(403, 403, 'Access Denied')
            return c
        if need_key: raise Fail(403, 403, 'Access Denied')
        return self.db.execute('SELECT * FROM customer WHERE customer_id=?', (s(cid),)).fetchone() if cid not in (None, '') else None

    def customer(self, cid=None, need_key=False):
        c = self.auth(cid, need_key)
        if not c: raise Fail(200, 400, 'Customer not found')
        return c


# ---------- handlers ----------
def get_setting(r):
    return settings(r.base)


def otp_generate(r):
    b = r.obj()
    phone = re.sub(r'\D', '', s(b.get('phone')))
    if not 10 <= len(phone) <= 13: raise Fail(200, 400, 'Invalid phone number')
    db = r.db
    if not db.execute('SELECT 1 FROM customer WHERE phone=?', (phone,)).fetchone():
        db.execute('INSERT INTO customer(phone, created) VALUES(?,?)', (phone, now()))
    otp, key = '%04d' % random.SystemRandom().randrange(10000), secrets.token_hex(16)
    db.execute('UPDATE customer SET otp=?, pending_key=?, gcm_id=COALESCE(?, gcm_id) WHERE phone=?', (otp, key, b.get('customer_gcm_id'), phone))
    db.execute('INSERT INTO outbox_sms(phone,text,otp,time) VALUES(?,?,?,?)', (phone, '%s is your OTP to log in. Do not share it.' % otp, otp, now()))
    return customer_obj(db, r.base, db.execute('SELECT * FROM customer WHERE phone=?', (phone,)).fetchone(), key), 'OTP sent'


def otp_verify(r):
    b = r.obj()
    key = (r.h.headers.get('Auth-Key') or '').strip()
    phone = re.sub(r'\D', '', s(b.get('phone')))
    c = r.db.execute('SELECT * FROM customer WHERE pending_key=? AND pending_key!=?', (key, '')).fetchone()
    if not c or (phone and phone != c['phone']): raise Fail(403, 403, 'Access Denied')
    if not c['otp'] or s(b.get('otp')).strip() != c['otp']: raise Fail(200, 400, 'Invalid OTP')
    r.db.execute('UPDATE customer SET auth_key=?, pending_key=NULL, otp=NULL WHERE customer_id=?', (key, c['customer_id']))
    return customer_obj(r.db, r.base, r.db.execute('SELECT * FROM customer WHERE customer_id=?', (c['customer_id'],)).fetchone()), 'Login successful'


def users_updated(r):
    b = r.obj()
    c = r.customer(b.get('customer_id'))
    if b.get('phone') not in (None, '') and re.sub(r'\D', '', s(b['phone'])) != c['phone']: raise Fail(200, 400, 'Phone number does not match')
    name, addr, email = s(b.get('customer_name')).strip(), s(b.get('customer_address')).strip(), s(b.get('email_id')).strip()
    loc = LOCATIONS.get(s(b.get('location_id')))
    if not name or not addr: raise Fail(200, 400, 'Name and address are required')
    if not loc or loc['region_id'] != s(b.get('region_id')): raise Fail(200, 400, 'Invalid region or location')
    if email and not EMAIL.match(email): raise Fail(200, 400, 'Invalid email id')
    r.db.execute("UPDATE customer SET name=?, address=?, region_id=?, location_id=?, email=CASE WHEN ?='' THEN email ELSE ? END WHERE customer_id=?",
                 (name, addr, loc['region_id'], loc['location_id'], email, email, c['customer_id']))
    return customer_obj(r.db, r.base, r.db.execute('SELECT * FROM customer WHERE customer_id=?', (c['customer_id'],)).fetchone()), 'Profile updated'


def customer_by_phone(r):
    key = (r.h.headers.get('Auth-Key') or '').strip()
    if not key:  # guest
        return {'customer_id': '0', 'Wallet_amount': 0, 'totalOrders': 0, 'TotalSubscriptions': 0}
    c = r.customer()
    phone = re.sub(r'\D', '', s(r.q.get('phone')))
    if phone and phone != c['phone']: raise Fail(403, 403, 'Access Denied')
    o = customer_obj(r.db, r.base, c)
    o['Wallet_amount'] = o.pop('wallet_amount')
    o['totalOrders'] = r.db.execute('SELECT COUNT(*) FROM orders WHERE customer_id=?', (c['customer_id'],)).fetchone()[0]
    o['TotalSubscriptions'] = r.db.execute("SELECT COUNT(*) FROM subscription WHERE customer_id=? AND type='S' AND deleted=0", (c['customer_id'],)).fetchone()[0]
    return o


def regions(r): return [dict(region_id=x['region_id'], region_name=x['region_name']) for x in CAT['regions']]


def locations(r):
    rid = r.path.rstrip('/').split('/')[-1]
    return [dict(location_id=x['location_id'], area=x['area'], subarea=x['subarea'], location_name='%s, %s' % (x['area'], x['subarea']),
                 region_id=x['region_id'], vendor_id=x['vendor_id']) for x in CAT['locations'] if x['region_id'] == rid]


def get_home(r):
    r.auth()
    loc = s(r.q.get('location_id'))
    vid = location_vendor(loc)
    if not vid: raise Fail(200, 400, 'Invalid location')
    sold = [(p, k) for p, k in PACKAGES.values() if vid in k['vendor_ids']]
    def low(pred):
        prices = [float(k['product_price']) + float(k['prepaid_charge']) for p, k in sold if pred(p)]
        return '%g' % min(prices) if prices else '0'
    in_cat = lambda cid: lambda p: cid in (p['product_category_id'], CATEGORIES[p['product_category_id']]['product_category_parent'])
    cats = [dict(c, product_category_image=url(r.base, c['product_category_image']), price=low(in_cat(c['product_category_id'])))
            for c in sorted(CAT['categories'], key=lambda c: int(c['product_category_order'])) if c['product_category_parent'] == '0']
    brands = [dict(b, brand_thumbnail=url(r.base, b['brand_thumbnail']), price=low(lambda p, i=b['brand_id']: p['brand_id'] == i)) for b in CAT['brands']]
    banners = [dict(b, image_url=url(r.base, b['image_url'])) for b in CAT['banners']]
    return {'categories': cats, 'brands': brands, 'banners': banners}


def products_grouped(r, pred):
    r.auth()
    vid = location_vendor(r.q.get('location_id'))
    groups = {}
    for p in CAT['products']:
        if not pred(p): continue
        for k in p['packages']:
            if vid in k['vendor_ids']:
                groups.setdefault(CATEGORIES[p['product_category_id']]['product_category_name'], []).append(product_obj(r.base, p, k, vid))
    return [{'category_name': n, 'products': ps} for n, ps in groups.items()]


def products_by_cat(r):
    cid = s(r.q.get('category_id'))
    return products_grouped(r, lambda p: cid in (p['product_category_id'], CATEGORIES[p['product_category_id']]['product_category_parent']))


def products_by_brand(r):
    bid = s(r.q.get('brand_id'))
    return products_grouped(r, lambda p: p['brand_id'] == bid)


def packages_by_product(r):
    b = r.obj()
    r.auth()
    p, vid = PRODUCTS.get(s(b.get('product_id'))), location_vendor(b.get('location_id'))
    if not p: raise Fail(200, 400, 'Product not found')
    return [product_obj(r.base, p, k, vid) for k in p['packages'] if vid in k['vendor_ids']]


def search(r):
    q = unquote(r.path.rstrip('/').split('/search/', 1)[-1]).strip().lower()
    if len(q) < 3: raise Fail(200, 400, 'Type at least 3 characters')
    out = []
    for p in CAT['products']:
        text = ' '.join((p['product_name'], BRANDS[p['brand_id']]['brand_name'], CATEGORIES[p['product_category_id']]['product_category_name'])).lower()
        if q in text: out += [product_obj(r.base, p, k, k['vendor_ids'][0]) for k in p['packages']]
    return out


def all_subscriptions(r):
    if s(r.q.get('customer_id')) == '0' and not r.auth(): return []  # guest
    c = r.customer(r.q.get('customer_id'))
    tmr = (today() + dt.timedelta(days=1)).isoformat()
    rows = r.db.execute("SELECT * FROM subscription WHERE customer_id=? AND deleted=0 AND (type='S' OR start_date>=?) ORDER BY subscription_id",
                        (c['customer_id'], tmr)).fetchall()
    return [sub_obj(r.db, r.base, x) for x in rows]


def by_date(r):
    b = r.obj()
    c = r.customer(b.get('customer_id'))
    d = parse_date(b.get('date'))
    return {'subscription': [sub_obj(r.db, r.base, x, d) for x in day_rows(r.db, c['customer_id'], d)], 'samples': []}


def calendar_dates(r):
    if r.h.command == 'POST':
        b = r.obj()
        cid, start = b.get('customer_id'), parse_date(b.get('date'))
    else:
        cid, start = r.path.rstrip('/').split('/')[-1], today() + dt.timedelta(days=1)
    c = r.customer(cid)
    subs = r.db.execute('SELECT * FROM subscription WHERE customer_id=? AND deleted=0 AND is_paused=0', (c['customer_id'],)).fetchall()
    end, out, d = dt.date(start.year + 2, 12, 31), [], start
    while d <= end:
        kinds = {x['type'] for x in subs if qty_on(r.db, x, d)[0] > 0}
        if kinds: out.append({'date': d.isoformat(), 'has_onetime': int('O' in kinds), 'has_subscription': int(bool(kinds - {'O'}))})
        d += dt.timedelta(days=1)
    return out


def own_sub(r, c, sid):
    x = r.db.execute('SELECT * FROM subscription WHERE subscription_id=? AND deleted=0', (s(sid),)).fetchone()
    if not x or x['customer_id'] != c['customer_id']: raise Fail(200, 400, 'Subscription not found')
    return x


def update_subscription(r):
    items = r.items()
    if not items: raise Fail(200, 400, 'Nothing to update')
    for it in items:
        c = r.customer(it.get('customer_id'))
        x = own_sub(r, c, it.get('subscription_id'))
        new = {day: int(num(it.get(day, x[day]))) for day in DAYS}
        new['quantity'] = int(num(it.get('quantity', x['quantity'])))
        new['repeat_weekly'] = flag(it.get('repeat_weekly', x['repeat_weekly']))
        new['alternate_day'] = flag(it.get('alternate_day', x['alternate_day']))
        new['is_paused'] = flag(it.get('is_paused', x['is_paused']))
        new['start_date'] = parse_date(it.get('start_date') or x['start_date']).isoformat()
        if x['type'] == 'O': new.update(start_date=x['start_date'], end_date=x['start_date'])
        new['timestamp'] = now()
        r.db.execute('UPDATE subscription SET %s WHERE subscription_id=?' % ','.join(k + '=?' for k in new), (*new.values(), x['subscription_id']))
    return None, 'Subscription updated successfully'


def delete_subscription(r):
    b = r.obj()
    c = r.customer(need_key=True)
    x = own_sub(r, c, b.get('subscription_id'))
    r.db.execute('UPDATE subscription SET deleted=1, timestamp=? WHERE subscription_id=?', (now(), x['subscription_id']))
    return None, 'Subscription deleted successfully'


def subscription_updates(r):
    items = r.items()
    if not items: raise Fail(200, 400, 'Nothing to update')
    first = today() + dt.timedelta(days=1)
    for it in items:
        c = r.customer(it.get('customer_id'))
        x = own_sub(r, c, it.get('subscription_id'))
        d, q = parse_date(it.get('date')), int(num(it.get('quantity')))
        if d < first: raise Fail(200, 400, 'Changes for this date are closed')
        r.db.execute('INSERT OR REPLACE INTO sub_update(subscription_id,date,quantity,timestamp) VALUES(?,?,?,?)', (x['subscription_id'], d.isoformat(), q, now()))
    return None, 'Delivery updated successfully'


def place_order(r):
    b = r.obj()
    c = r.customer(b.get('customer_id'), need_key=True)
    cart = b.get('cart')
    if isinstance(cart, str):
        try: cart = json.loads(cart or '[]')
        except ValueError: raise Fail(200, 400, 'Invalid cart')
    if not isinstance(cart, list) or not cart: raise Fail(200, 400, 'Cart is empty')
    vid = location_vendor(c['location_id'])
    if not vid: raise Fail(200, 400, 'Set your location first')
    first, once, subs = today() + dt.timedelta(days=1), [], []
    for e in cart:
        sj = e.get('single-json') if isinstance(e.get('single-json'), dict) else {}
        pid = s(e.get('package') or sj.get('product_package_id'))
        if pid not in PACKAGES: raise Fail(200, 400, 'Unknown product package')
        p, k = PACKAGES[pid]
        if vid not in k['vendor_ids']: raise Fail(200, 400, '%s is not sold at your location' % p['product_name'])
        d = parse_date(e.get('date') or first.isoformat())
        if d < first: raise Fail(200, 400, 'Delivery date has passed')
        q = int(num(e.get('quantity')))
        if q > 0: once.append((p, k, d, q))
        if flag(e.get('subscription')):
            days = {day: int(num(e.get(CART_DAYS[day]))) for day in DAYS}
            alt, aq = flag(e.get('alternate')), int(num(e.get('alternate_quantity')))
            if (alt and aq) or (not alt and any(days.values())):
                subs.append((p, k, d, days, flag(e.get('weekly')), alt, aq if alt else max(days.values())))
    total = sum(q * (float(k['product_price']) + float(k['prepaid_charge'])) for p, k, d, q in once)
    if total > wallet_amount(r.db, c['customer_id']) + 1e-9: raise Fail(200, 400, 'Insufficient wallet balance')
    oid, cid = None, c['customer_id']
    if once:
        oid = r.db.execute('INSERT INTO orders(customer_id,delivery_date,order_type,order_amount,vendor_id,location_id,address,created) VALUES(?,?,?,?,?,?,?,?)',
                           (cid, min(d for _, _, d, _ in once).isoformat(), 'Re-order', total, vid, c['location_id'], c['address'], now())).lastrowid
        for p, k, d, q in once:
            r.db.execute("INSERT INTO subscription(customer_id,type,product_id,package_id,vendor_id,%s,quantity,start_date,end_date,order_id,timestamp)"
                         " VALUES(?,'O',?,?,?,?,?,?,?,?,?)" % DAYS[d.weekday()], (cid, p['product_id'], k['product_package_id'], vid, q, q, d.isoformat(), d.isoformat(), oid, now()))
        wallet_add(r.db, cid, total, 'Debit', 'Order', oid)
    for p, k, d, days, weekly, alt, q in subs:
        r.db.execute('INSERT INTO subscription(customer_id,type,product_id,package_id,vendor_id,%s,repeat_weekly,alternate_day,quantity,start_date,timestamp)'
                     " VALUES(?,'S',?,?,?,%s,?,?,?,?,?)" % (','.join(DAYS), ','.join('?' * 7)),
                     (cid, p['product_id'], k['product_package_id'], vid, *[days[x] for x in DAYS], weekly, alt, q, d.isoformat(), now()))
    return {'order_id': s(oid) if oid else None, 'Wallet_amount': wallet_amount(r.db, cid)}, 'Order placed successfully'


def order_obj(r, o):
    lines, t = [], today()
    for x in r.db.execute('SELECT * FROM subscription WHERE order_id=? ORDER BY subscription_id', (o['order_id'],)):
        q, _ = qty_on(r.db, x, parse_date(x['start_date']))
        if q <= 0: continue
        p, k = PACKAGES[x['package_id']]
        price = intstr(k['product_price'])
        lines.append({'quantity': s(q), 'unit_price': price, 'total_price': s(int(price) * q), 'delivery_charge': intstr(k['prepaid_charge']),
                      'delivery_date': x['start_date'],
                      'product_data': {'brand_name': BRANDS[p['brand_id']]['brand_name'], 'product_name': p['product_name']},
                      'package_data': {'product_package_name': k['product_package_name'], 'product_packages_thumbs': url(r.base, p['product_thumbs'])}})
    loc, v = LOCATIONS.get(o['location_id']), VENDORS.get(o['vendor_id'], {})
    status = 'canceled' if not lines else ('delivered' if parse_date(o['delivery_date']) <= t else 'pending')
    return {'order_id': s(o['order_id']), 'delivery_date': o['delivery_date'], 'order_status': status, 'order_type': o['order_type'],
            'order_amount': '%g' % o['order_amount'], 'vendor_id': o['vendor_id'], 'vendor_name': v.get('vendor_name', ''),
            'customer_location': '%s, %s' % (loc['area'], loc['subarea']) if loc else '', 'customer_address_house': o['address'],
            'order_details': lines}


def orders_page(r):
    c = r.customer(r.q.get('customer_id'))
    try: page = max(0, int(r.q.get('page') or 0))
    except ValueError: raise Fail(200, 400, 'Invalid page')
    size = 10
    n = r.db.execute('SELECT COUNT(*) FROM orders WHERE customer_id=?', (c['customer_id'],)).fetchone()[0]
    rows = r.db.execute('SELECT * FROM orders WHERE customer_id=? ORDER BY delivery_date DESC, order_id DESC LIMIT ? OFFSET ?',
                        (c['customer_id'], size, page * size)).fetchall()
    return [order_obj(r, o) for o in rows], 'Orders', {'total_page': max(0, (n + size - 1) // size - 1)}


def mail(db, to, subject, body):
    db.execute('INSERT INTO outbox_mail(to_addr,subject,body,time) VALUES(?,?,?,?)', (to, subject, body, now()))


def send_invoice(r):
    b = r.obj()
    c = r.customer(need_key=True)
    to = unquote(s(b.get('customer_email'))).strip()
    if not EMAIL.match(to): raise Fail(200, 400, 'Invalid email id')
    o = r.db.execute('SELECT * FROM orders WHERE order_id=? AND customer_id=?', (s(b.get('order_id')).lstrip('#'), c['customer_id'])).fetchone()
    if not o: raise Fail(200, 400, 'Order not found')
    x = order_obj(r, o)
    body = '\n'.join(['Invoice for order #%s, delivery on %s' % (x['order_id'], x['delivery_date'])] +
                     ['%s %s %s x %s = Rs. %s' % (l['product_data']['brand_name'], l['product_data']['product_name'], l['package_data']['product_package_name'],
                                                 l['quantity'], l['total_price']) for l in x['order_details']] + ['Total: Rs. %s' % x['order_amount']])
    mail(r.db, to, 'Invoice for order #%s' % x['order_id'], body)
    return None, 'Invoice sent to %s' % to


def cash_collection(r):
    b = r.obj()
    c = r.customer(b.get('customer_id'), need_key=True)
    email = s(b.get('customer_email')).strip()
    if email.lower() in ('null', 'none'): email = ''
    if email and not EMAIL.match(email): raise Fail(200, 400, 'Invalid email id')
    amount, low = num(b.get('amount'), 'amount'), float(settings()['CASH_COLLECTION_MIN_LIMIT'])
    if amount < low: raise Fail(200, 400, 'The minimum amount for cash collection is Rs. %g' % low)
    d, t = parse_date(b.get('date')), s(b.get('time')).strip()
    if d < today(): raise Fail(200, 400, 'Choose a date from today onwards')
    if t not in CAT['cash_collection_time_slots']: raise Fail(200, 400, 'Choose a time slot')
    r.db.execute('INSERT INTO cash_request(customer_id,email,date,time,amount,created) VALUES(?,?,?,?,?,?)', (c['customer_id'], email, d.isoformat(), t, amount, now()))
    v = VENDORS.get(location_vendor(c['location_id']) or '', CAT['vendors'][0])
    body = 'Cash collection request: customer %s (%s, %s), Rs. %g on %s between %s. Address: %s' % (
        c['customer_id'], c['name'], c['phone'], amount, d.isoformat(), t, c['address'])
    mail(r.db, v['support_email'], 'Cash collection request from customer %s' % c['customer_id'], body)
    if email: mail(r.db, email, 'Your cash collection request', body)
    return None, 'Cash collection request received'


def time_slots(r):
    r.auth()
    loc = s(r.q.get('location_id'))
    if loc not in LOCATIONS: raise Fail(200, 400, 'Invalid location')
    return [dict(dt_id=x['dt_id'], timeslot=x['timeslot']) for x in CAT['delivery_time_slots'] if loc in x['location_ids']]


PREF_DAYS = [d + '_dt_id' for d in ('sunday', 'monday', 'tuesday', 'wednesday', 'thursday', 'friday', 'saturday')]
THROUGH = ('Ring Door Bell', 'Drop at the Door', 'In Hand Delivery', 'No Preference', 'Keep in Bag', 'Door Bell')


def get_prefs(r):
    c = r.customer(r.q.get('customer_id'))
    p = r.db.execute('SELECT * FROM delivery_pref WHERE customer_id=?', (c['customer_id'],)).fetchone()
    if not p: raise Fail(409, 409, 'Delivery Preferences Not Set')
    return {k: s(p[k]) if k not in PREF_DAYS or p[k] else None for k in ['dp_id', 'deliver_through'] + PREF_DAYS}  # an unset day is null


def add_prefs(r):
    b = r.obj()
    c = r.customer(b.get('customer_id'), need_key=True)
    ids = {x['dt_id'] for x in CAT['delivery_time_slots'] if c['location_id'] in x['location_ids']} | {'', '0'}
    vals = [s(b.get(k)) for k in PREF_DAYS]
    if any(v not in ids for v in vals): raise Fail(200, 400, 'Invalid delivery time slot')
    through = s(b.get('deliver_through')).strip()
    if through not in THROUGH: raise Fail(200, 400, 'Invalid delivery option')
    r.db.execute('INSERT INTO delivery_pref(customer_id,deliver_through,%s) VALUES(?,?,?,?,?,?,?,?,?) ON CONFLICT(customer_id) DO UPDATE SET '
                 'deliver_through=excluded.deliver_through,%s' % (','.join(PREF_DAYS), ','.join('%s=excluded.%s' % (k, k) for k in PREF_DAYS)),
                 (c['customer_id'], through, *vals))
    return None, 'Delivery preferences saved'


def cash_slots(r):
    r.auth()
    return [{'timeslot': t} for t in CAT['cash_collection_time_slots']]


def vendor_details(r):
    r.auth()
    v = VENDORS.get(s(r.q.get('vendor_id'))) or VENDORS.get(location_vendor(r.q.get('location_id')) or '')
    if not v: raise Fail(200, 400, 'Vendor not found')
    d = {k: url(r.base, v[k]) for k in ('vendor_id', 'vendor_name', 'address_1', 'address_2', 'city_name', 'state_name',
                                        'call_center_phone_number', 'support_email', 'logo')}
    m = dict(v['milkman'], user_profile_image=url(r.base, v['milkman']['user_profile_image']))
    return {'vendor_details': [d], 'vendor_milkman': m}


def wallet_history(r):
    c = r.customer(r.q.get('customer_id'), need_key=True)
    settle_deliveries(r.db, c['customer_id'])
    rows = r.db.execute('SELECT * FROM wallet WHERE customer_id=? ORDER BY wallet_transaction_id DESC', (c['customer_id'],)).fetchall()
    return [{'wallet_transaction_id': s(x['wallet_transaction_id']), 'consumer_id': s(x['customer_id']), 'user_id': s(x['customer_id'] + 1000),
             'amount': '%g' % x['amount'], 'type': x['type'], 'reason': x['reason'], 'description': x['description'], 'timestamp': x['timestamp']} for x in rows]


def create_transaction(r):
    b = r.obj()
    c = r.customer(b.get('customer_id'), need_key=True)
    amount = num(b.get('amount'), 'amount')
    if amount <= 0: raise Fail(200, 400, 'Invalid amount')
    key, txnid = secrets.token_hex(16), 'TXN%d%s' % (c['customer_id'], secrets.token_hex(4).upper())
    r.db.execute('INSERT INTO pay_txn(access_key,txnid,customer_id,amount,status,created) VALUES(?,?,?,?,?,?)', (key, txnid, s(c['customer_id']), amount, 'pending', now()))
    return {'access_key': key, 'txnid': txnid, 'amount': '%.2f' % amount, 'payment_mode': 'test', 'customer_phone': c['phone']}, 'Transaction created'


def recharge(r):
    b = r.obj()
    c = r.customer(b.get('customer_id'), need_key=True)
    t = r.db.execute('SELECT * FROM pay_txn WHERE txnid=? AND customer_id=?', (s(b.get('txnid')), s(c['customer_id']))).fetchone()
    if not t: raise Fail(200, 400, 'Transaction not found')
    if t['status'] != 'success': raise Fail(200, 400, 'Payment not completed')
    if t['credited']: return {'Wallet_amount': wallet_amount(r.db, c['customer_id'])}, 'Wallet already recharged'
    r.db.execute('UPDATE pay_txn SET credited=1 WHERE access_key=?', (t['access_key'],))
    wallet_add(r.db, c['customer_id'], t['amount'], 'Credit', 'Recharge', t['txnid'])
    return {'Wallet_amount': wallet_amount(r.db, c['customer_id'])}, 'Wallet recharged successfully'


def outbox(r):
    sms = [dict(phone=x['phone'], text=x['text'], otp=x['otp'], time=x['time']) for x in r.db.execute('SELECT * FROM outbox_sms ORDER BY id')]
    mails = [dict(to=x['to_addr'], subject=x['subject'], body=x['body'], time=x['time']) for x in r.db.execute('SELECT * FROM outbox_mail ORDER BY id')]
    return {'sms': sms, 'mail': mails}, 'Outbox', None, {'sms': sms, 'mail': mails}  # also at the top level


A = '/app-api/'
ROUTES = {  # (method, path); '*' matches one path segment
    ('POST', A + 'settings/get-setting'): get_setting,
    ('GET', A + 'customers/get-customer-by-phone'): customer_by_phone,
    ('POST', A + 'users/otp-generate'): otp_generate,
    ('POST', A + 'users/otp-verify'): otp_verify,
    ('POST', A + 'users/users-updated'): users_updated,
    ('GET', A + 'locations/get-all-regions'): regions,
    ('GET', A + 'locations/get-all-locations-by-regionsid/id/*'): locations,
    ('GET', A + 'categories/get-home'): get_home,
    ('POST', A + 'products/get-products-by-location-mobile-by-cat'): products_by_cat,
    ('POST', A + 'products/get-products-by-location-mobile-by-brand'): products_by_brand,
    ('POST', A + 'products/get-packages-by-product-id'): packages_by_product,
    ('GET', A + 'products/get-all-products-query/search/*'): search,
    ('GET', A + 'subscriptions/get-all-subscriptions-by-customer-id'): all_subscriptions,
    ('POST', A + 'subscriptions/get-subscriptions-by-customers-id-and-date'): by_date,
    ('POST', A + 'subscriptions/get-subscriptions-by-calender-date'): calendar_dates,
    ('GET', A + 'subscriptions/get-subscriptions-by-calender-date/consumer_id/*'): calendar_dates,
    ('POST', A + 'subscriptions/update-subscription'): update_subscription,
    ('POST', A + 'subscriptions/delete-subscription'): delete_subscription,
    ('POST', A + 'subscription-updates/post'): subscription_updates,
    ('POST', A + 'orders/place-order'): place_order,
    ('GET', A + 'orders/order-by-customer-id'): orders_page,
    ('POST', A + 'orders/send-mail-to'): cash_collection,
    ('POST', A + 'orders/send-invoice'): send_invoice,
    ('GET', A + 'delivery-time-slots/get-time-slots'): time_slots,
    ('GET', A + 'delivery-preferences/get-delivery-preferences'): get_prefs,
    ('POST', A + 'delivery-preferences/add-delivery-preferences'): add_prefs,
    ('GET', A + 'cash-collection-timeslots/get-time-slots'): cash_slots,
    ('GET', A + 'vendors/vendor-details-by-vendor-id'): vendor_details,
    ('GET', A + 'wallet/get-wallet-history'): wallet_history,
    ('POST', A + 'wallet/recharge'): recharge,
    ('POST', '/site/payment/create-transaction'): create_transaction,
    ('GET', '/stub/outbox'): outbox,
}


def route(method, path):
    segs = path.rstrip('/').split('/')
    for (m, pat), fn in ROUTES.items():
        ps = pat.split('/')
        if m == method and len(ps) == len(segs) and all(a == '*' or a == b for a, b in zip(ps, segs)): return fn
    return None


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'

    def send(self, status, ctype, body):
        self.send_response(status)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def reply(self, status, code, message, data=None, extra=None, top=None):
        meta = dict(code=code, message=message, messgae=message, **(extra or {}))
        self.send(status, 'application/json', json.dumps(dict(meta=meta, data=data, Message=message, **(top or {}))).encode())

    def handle_any(self):
        srv = self.server
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        parts = urlsplit(self.path)
        path = re.sub('/+', '/', parts.path)
        with srv.lock:
            try:
                if path.startswith('/pay/'):
                    if not srv.gateway: return self.reply(404, 404, 'Payment gateway stand-in not installed')
                    st, ct, body = srv.gateway.handle(Ctx(srv.db, srv.base), self.command, path, dict(parse_qsl(parts.query)), self.headers, raw)
                    srv.db.commit()
                    return self.send(st, ct, body)
                if path.startswith('/img/'): return self.send(200, 'image/png', PNG)
                if path.startswith('/page/'):
                    title = {'tnc': 'Terms of Service', 'privacy': 'Privacy Policy'}.get(path[6:].split('.')[0], path[6:])
                    return self.send(200, 'text/html', ('<html><body><h1>%s</h1><p>Stand-in page.</p></body></html>' % title).encode())
                fn = route(self.command, path)
                if not fn: return self.reply(404, 404, 'Not found')
                res = fn(Req(self, srv.db, srv.base, path, parts.query, raw))
                res = res if isinstance(res, tuple) else (res, 'Success')
                srv.db.commit()
                self.reply(200, 200, *res[1:2], res[0], *res[2:])
            except Fail as e:
                srv.db.rollback()
                self.reply(e.http, e.code, e.msg)
            except Exception as e:  # keep every reply JSON
                srv.db.rollback()
                self.reply(500, 500, 'Server error: %s' % e)

    do_GET = do_POST = handle_any

    def log_message(self, fmt, *args):
        sys.stderr.write('%s %s\n' % (self.command, fmt % args))


def main():
    args = sys.argv[1:]
    port = int(args[0]) if args and args[0].isdigit() else 0
    db_path = args[args.index('--db') + 1] if '--db' in args else tempfile.mkstemp(prefix='backend-', suffix='.sqlite')[1]
    srv = ThreadingHTTPServer(('127.0.0.1', port), Handler)
    srv.lock = threading.Lock()
    srv.db = sqlite3.connect(db_path, check_same_thread=False)
    srv.db.row_factory = sqlite3.Row
    srv.db.executescript(SCHEMA)
    srv.base = 'http://127.0.0.1:%d' % srv.server_address[1]
    try:
        sys.path.insert(0, HERE)
        import gateway
        gateway.init(srv.db)
        srv.db.commit()
        srv.gateway = gateway
    except ImportError:
        srv.gateway = None
    print('LISTENING %d' % srv.server_address[1], flush=True)
    srv.serve_forever()


if __name__ == '__main__':
    main()
