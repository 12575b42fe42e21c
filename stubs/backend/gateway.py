# Stand-in for the payment gateway that the in-app payment kit (com.mellalix.payment.kit) talks to:
# its web service under REST_BASE_URL[_TEST] + "/webservice/" (here /pay/webservice/...).
# server.py hands every /pay/* request to handle() and calls init() once at start.
# A payment gateway is billing: this stand-in never takes money. A submitted payment ends UNPAID
# (status 'failure') unless table gateway_mode holds paid=1, which only test code ever writes.
# Card fields arrive RSA-encrypted (PKCS#1 v1.5) with the app's PWEStaticDataModel.public_key_for_rsa;
# the private half (decimal n/d) is gateway_rsa_key.json, generated for this stand-in.
# Python 3 standard library only.
import base64
import datetime as dt
import html
import json
import os
import re
from urllib.parse import parse_qsl

HERE = os.path.dirname(os.path.abspath(__file__))
_KEY = json.load(open(os.path.join(HERE, 'gateway_rsa_key.json')))
N, D = int(_KEY['n']), int(_KEY['d'])
# the merchant's fixed configuration: payment options, banks and wallets, card types, coupons, discount codes, reasons
CONFIG = json.load(open(os.path.join(HERE, 'gateway_config.json')))

SCHEMA = '''
CREATE TABLE IF NOT EXISTS saved_card(saved_card_id INTEGER PRIMARY KEY AUTOINCREMENT, customer_id TEXT,
  saved_card_number TEXT, card_type TEXT, name_on_card TEXT, created TEXT);
'''

OPTIONS = ('creditcardview', 'debitcardview', 'savedcardview', 'netbankingview', 'cashcardview', 'debitatmview', 'olaview')
OLA_LIMIT = 10000  # the most an Ola Money wallet may pay at once


def init(db):
    db.executescript(SCHEMA)


def now():
    return dt.datetime.now().strftime('%Y-%m-%d %H:%M:%S')


def reply(obj, status=200):
    return status, 'application/json', json.dumps(obj).encode()


def rsa_decrypt(text):
    """Base64 ciphertext -> plain text (textbook RSA, then PKCS#1 v1.5 type 2 unpadding); None when invalid."""
    try:
        c = int.from_bytes(base64.b64decode(text, validate=True), 'big')
        k = (N.bit_length() + 7) // 8
        if c >= N:
            return None
        em = pow(c, D, N).to_bytes(k, 'big')
        sep = em.find(b'\x00', 2)
        if em[0] != 0 or em[1] != 2 or sep < 10:
            return None
        return em[sep + 1:].decode('utf-8')
    except Exception:
        return None


def luhn(number):
    if not re.fullmatch(r'[0-9]{12,19}', number or ''):
        return False
    total = 0
    for i, ch in enumerate(reversed(number)):
        d = int(ch)
        if i % 2:
            d = d * 2 - 9 if d > 4 else d * 2
        total += d
    return total % 10 == 0


def expiry_ok(text):
    m = re.fullmatch(r'(\d{2})/(\d{4})', text or '')
    if not m or not 1 <= int(m.group(1)) <= 12:
        return False
    today = dt.date.today()
    return (int(m.group(2)), int(m.group(1))) >= (today.year, today.month)


def txn_of(db, access_key):
    return db.execute('SELECT * FROM pay_txn WHERE access_key=?', (access_key or '',)).fetchone()


def final_response(t, **extra):
    d = dict(status=t['status'], txnid=t['txnid'], amount='%.2f' % (t['amount'] or 0), access_key=t['access_key'],
             payment_option=t['payment_option'] or '', cancellation_reason=t['cancel_reason'] or '')
    d.update(extra)
    return d


# ---------- /webservice/ calls (form-encoded POSTs from the kit's RetroAPI) ----------

def get_payment_details(ctx, f):
    """What the kit's entry screen shows and stores for a pending transaction: its amount, the payment
    options, banks, card types, coupons, discount codes and reasons of the configuration, and the customer's saved cards."""
    t = txn_of(ctx.db, f.get('access_key'))
    if not t:
        return reply(dict(status=False, message='Unknown transaction'))
    if t['status'] != 'pending':
        return reply(dict(status=False, message='This transaction is already closed'))
    cards = [dict(saved_card_id=r['saved_card_id'], saved_card_number=r['saved_card_number'], card_type=r['card_type'])
             for r in ctx.db.execute('SELECT * FROM saved_card WHERE customer_id=? ORDER BY saved_card_id', (t['customer_id'],))]
    coupons = [dict(c, coupon_image_location=ctx.base + '/pay' + c['coupon_image_location']) for c in CONFIG['coupons']]
    data = {k: v for k, v in CONFIG.items() if not k.startswith('_')}
    data.update(access_key=t['access_key'], txnid=t['txnid'], amount='%.2f' % (t['amount'] or 0), saved_cards=cards, coupons=coupons)
    return reply(dict(status=True, message='', data=data))


def user_cancel_request(ctx, f):
    t = txn_of(ctx.db, f.get('access_key'))
    if not t:
        return reply(dict(status=False, message='Unknown transaction'), 404)
    if t['status'] == 'pending':  # a finished payment keeps its result
        ctx.db.execute("UPDATE pay_txn SET status='userCancelled', cancel_reason=? WHERE access_key=?",
                       (f.get('cancel_reason', ''), t['access_key']))
        t = txn_of(ctx.db, t['access_key'])
    msg = 'Transaction cancelled by the user' if t['status'] == 'userCancelled' else ''
    return reply(dict(final_response=final_response(t, cancel_type=f.get('cancel_type', ''), error_Message=msg)))


def delete_saved_card(ctx, f):
    t = txn_of(ctx.db, f.get('access_key'))
    if not t:
        return reply(dict(status=False, message='Unknown transaction'))
    cur = ctx.db.execute('DELETE FROM saved_card WHERE saved_card_id=? AND customer_id=?', (f.get('card_id', ''), t['customer_id']))
    if cur.rowcount == 1:
        return reply(dict(status=True, message='Card deleted'))
    return reply(dict(status=False, message='Card not found'))


def check_ola_eligibility(ctx, f):
    t = txn_of(ctx.db, f.get('access_key'))
    if not t:
        return reply(dict(status=False, message='Unknown transaction'))
    if t['status'] != 'pending':
        return reply(dict(status=False, message='This transaction is already closed'))
    if (t['amount'] or 0) > OLA_LIMIT:
        return reply(dict(status=False, message='Ola Money can pay at most %d at a time' % OLA_LIMIT))
    return reply(dict(status=True, message='You can pay with Ola Money'))


def result_page(obj):
    """The gateway's last page: hands the result to the app's PwePayStatus.onResponse."""
    data = json.dumps(obj)
    body = ('<!DOCTYPE html><html><head><title>Payment result</title></head><body style="color:#212121;background:#fff">'
            '<p>%s</p><script type="text/javascript">var pweResult = %s;'
            'if (window.PwePayStatus) { window.PwePayStatus.onResponse(JSON.stringify(pweResult)); }</script>'
            '</body></html>') % (html.escape(obj.get('msg') or obj.get('status', '')), data.replace('</', '<\\/'))
    return 200, 'text/html; charset=utf-8', body.encode()


def error_page(status, msg, desc):
    return result_page(dict(flag='1', error_status=status, msg=msg, msg_desc=desc))


def card_problem(f, customer_id, db):
    """Checks the card fields of a card payment; returns (problem or None, plain card number)."""
    option = f.get('payment_option')
    no_cvv = f.get('no_cvv') == 'on'
    if option == 'savedcardview':
        if not db.execute('SELECT 1 FROM saved_card WHERE saved_card_id=? AND customer_id=?',
                          (f.get('saved_card_id', ''), customer_id)).fetchone():
            return 'Unknown saved card', None
        if not no_cvv and not re.fullmatch(r'[0-9]{3,4}', rsa_decrypt(f.get('saved_card_cvv', '')) or ''):
            return 'Invalid CVV', None
        return None, None
    number = rsa_decrypt(f.get('card_number', ''))
    name = rsa_decrypt(f.get('name_on_card', ''))
    if not luhn(number):
        return 'Invalid card number', None
    if not (name or '').strip():
        return 'Invalid name on card', None
    if not no_cvv:
        if not expiry_ok(rsa_decrypt(f.get('expiry_date', ''))):
            return 'Invalid expiry date', None
        if not re.fullmatch(r'[0-9]{3,4}', rsa_decrypt(f.get('cvv', '')) or ''):
            return 'Invalid CVV', None
    return None, number


def offer_problem(f, option):
    """Checks the applied discount code (its payment modes and bank) and the picked coupons against the configuration."""
    code = f.get('discount_code', '')
    if code:
        d = next((c for c in CONFIG['discount_codes'] if c['code'].lower() == code.lower()), None)
        if not d or option not in d['payment_modes'] or (d['bank_code'] and d['bank_code'] != f.get('bank_code')):
            return 'The discount code %s does not apply to this payment.' % code
    known = {c['coupon_id'] for c in CONFIG['coupons']}
    for cid in f.get('coupons', '').strip('[]').split(','):
        if cid.strip() and cid.strip() not in known:
            return 'Unknown coupon %s.' % cid.strip()
    return None


def submit_initiate_payment(ctx, f):
    db = ctx.db
    t = txn_of(db, f.get('access_key'))
    if not t:
        return error_page('invalid_access_key', 'Transaction failed', 'Unknown transaction.')
    if t['status'] != 'pending':
        return error_page('trxn_not_allowed', 'Transaction not allowed', 'This transaction is already closed.')
    option = f.get('payment_option', '')
    if option not in OPTIONS:
        return error_page('invalid_payment_option', 'Transaction failed', 'Unknown payment option.')
    problem = offer_problem(f, option)
    if problem:
        return error_page('invalid_coupon', 'Transaction failed', problem)
    if option in ('creditcardview', 'debitcardview', 'savedcardview'):
        problem, number = card_problem(f, t["customer_id"], db)
        if problem:
            return error_page('cardvalidation', 'Invalid card details', problem)
        if number and f.get('save_card') == 'true':
            db.execute('INSERT INTO saved_card(customer_id, saved_card_number, card_type, name_on_card, created) VALUES(?,?,?,?,?)',
                       (t['customer_id'], 'XXXX-XXXX-XXXX-' + number[-4:], f.get('card_type', ''),
                        rsa_decrypt(f.get('name_on_card', '')), now()))
    elif option in ('netbankingview', 'cashcardview', 'debitatmview'):
        bank = f.get('other_bank_name') if f.get('bank_name') == 'otherbank' else f.get('bank_name')
        if not bank:
            return error_page('invalid_bank', 'Transaction failed', 'No bank or wallet chosen.')
    elif (t['amount'] or 0) > OLA_LIMIT:
        return error_page('ola_not_eligible', 'Transaction failed', 'Ola Money can pay at most %d at a time.' % OLA_LIMIT)
    mode = db.execute('SELECT paid FROM gateway_mode').fetchone()
    status = 'success' if mode and mode['paid'] == 1 else 'failure'
    db.execute('UPDATE pay_txn SET status=?, payment_option=? WHERE access_key=?', (status, option, t['access_key']))
    t = txn_of(db, t['access_key'])
    msg = 'Payment successful' if status == 'success' else 'Payment failed: the stand-in gateway takes no money'
    return result_page(final_response(t, flag="0", msg=msg, error_Message="" if status == "success" else msg))


ROUTES = {
    'getPaymentDetails': get_payment_details,
    'userCancelRequest': user_cancel_request,
    'deleteSavedCard': delete_saved_card,
    'checkOlaEligibility': check_ola_eligibility,
    'submitInitiatePayment': submit_initiate_payment,
}


# a 1x1 PNG for the card type, bank and wallet icons (paths under /pay/img/)
PNG = base64.b64decode('iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mOQ63j6HwAE3gKLqWezwwAAAABJRU5ErkJggg==')


def handle(ctx, method, path, query, headers, body):
    if path.startswith('/pay/img/'):
        return 200, 'image/png', PNG
    m = re.fullmatch(r'/pay/webservice/([A-Za-z]+)/?', path)
    fn = ROUTES.get(m.group(1)) if m else None
    if not fn or method != 'POST':
        return reply(dict(status=False, message='Not found'), 404)
    form = dict(query)
    form.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
    return fn(ctx, form)
