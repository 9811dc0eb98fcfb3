// Stand-in for the fleet's dispatch server: a plain local server for runs and tests on this machine.
// State lives in memory, seeded from data.json. It answers the app's REST calls, serves the files
// under public/ (pages and images) and, on the same port, answers the app's socket.io actions (each
// reply is the action's acknowledgement); GET /stub/actions counts the socket actions received.
// Uploaded reports (POST /api/report) are kept and listed at GET /stub/reports.
// It also stands in for the map web service, on a small places file (places.json): the Google-style
// routes /maps/api/... (a listed key or a valid client signature) and the fleet's proxy routes
// /api/mapProvider/... (a map token this server issued, in the "token" header).
// Texts the real server would send by SMS are printed and kept,
// readable at GET /stub/sms?phone=<full number>.
// Environment: HOST (default 127.0.0.1), PORT (default 8580).
'use strict';

const http = require('http');
const fs = require('fs');
const path = require('path');
const crypto = require('crypto');
const { Server } = require('socket.io');

const HOST = process.env.HOST || '127.0.0.1';
const PORT = Number(process.env.PORT || 8580);
const PUBLIC_DIR = path.join(__dirname, 'public');

const data = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const places = JSON.parse(fs.readFileSync(path.join(__dirname, 'places.json'), 'utf8'));
const mapTokens = new Set(); // map tokens issued at sign-in and by mapToken
const sms = {};      // full phone -> last text "sent" to it
const received = {}; // socket action -> how many times it was received
const reports = [];  // reports uploaded to /api/report

const TOKEN_LIFETIME = 3600;

function fleet(fleetId) {
  return data.fleets.find((f) => f.fleetId === fleetId);
}

function passenger(fleetId, phone) {
  return data.passengers.find((p) => p.fleetId === fleetId && p.phone === phone);
}

function passengerById(fleetId, userId) {
  return data.passengers.find((p) => p.fleetId === fleetId && p.userId === userId);
}

function newToken(prefix) {
  return prefix + crypto.randomBytes(12).toString('hex');
}

// The fleet's dispatch info, with "{base}" in its links made this server's URL, and the fleet's map
// key encrypted for the user as the app stores it (AES-128-CBC, key = SHA-256 of userId + "68686868",
// random IV before the cipher text, Base64).
function dispatchInfo(fleetId, userId) {
  const info = JSON.parse(JSON.stringify(data.dispatchInfo[fleetId] || {}).split('{base}').join(`http://${HOST}:${PORT}/`));
  const f = fleet(fleetId);
  if (f && f.mapKey) {
    const key = crypto.createHash('sha256').update(userId + '68686868').digest().subarray(0, 16);
    const iv = crypto.randomBytes(16);
    const cipher = crypto.createCipheriv('aes-128-cbc', key, iv);
    info.googleKey = Buffer.concat([iv, cipher.update(f.mapKey, 'utf8'), cipher.final()]).toString('base64');
  }
  return info;
}

function newMapToken() {
  const token = newToken('m-');
  mapTokens.add(token);
  return token;
}

function profile(p) {
  const { phone, password, code, ...rest } = p;
  return rest;
}

function sendSms(phone, text) {
  sms[phone] = text;
  console.log(`SMS to ${phone}: ${JSON.stringify(text)}`);
}

function session(p) {
  return {
    returnCode: 200,
    passenger: profile(p),
    dispatchInfo: dispatchInfo(p.fleetId, p.userId),
    token: newToken('t-'),
    expiresIn: TOKEN_LIFETIME,
    fleetToken: crypto.createHash('sha256').update(p.fleetId).digest('hex').slice(0, 16),
    tokenMap: newMapToken(),
  };
}

const routes = {
  // {fleetId} -> the fleet's flags, or 404
  'POST /api/fleet/checkFleetCode': (body) => {
    const f = fleet(body.fleetId);
    if (!f) return { returnCode: 404 };
    return { returnCode: 200, active: f.active, password: f.password, switchMap: f.switchMap, country: f.country };
  },
  // {fleetId, userId} -> the fleet's dispatch info
  'POST /api/fleet/dispatchInfo': (body) => {
    if (!passengerById(body.fleetId, body.userId)) return { returnCode: 404 };
    return { returnCode: 200, dispatchInfo: dispatchInfo(body.fleetId, body.userId) };
  },
  // {fleetId, phone} -> a new sign-in code "sent" by SMS
  'POST /api/passenger/sendCode': (body) => {
    const p = passenger(body.fleetId, body.phone);
    if (!p) return { returnCode: 404 };
    p.code = String(crypto.randomInt(1000, 10000));
    sendSms(p.phone, { code: p.code });
    return { returnCode: 200 };
  },
  // {fleetId, phone, password | code} -> the passenger and the session tokens; 401 when wrong
  'POST /api/passenger/login': (body) => {
    const p = passenger(body.fleetId, body.phone);
    if (!p) return { returnCode: 404 };
    const ok = body.code ? p.code !== undefined && body.code === p.code : body.password === p.password;
    if (!ok) return { returnCode: 401 };
    delete p.code;
    return session(p);
  },
  // {fleetId, phone} -> a new password "sent" by SMS
  'POST /api/passenger/resetPassword': (body) => {
    const p = passenger(body.fleetId, body.phone);
    if (!p) return { returnCode: 404 };
    p.password = crypto.randomBytes(4).toString('hex');
    sendSms(p.phone, { password: p.password });
    return { returnCode: 200 };
  },
  // {fleetId, userId, firstName, lastName, email} -> the changed passenger; 400 when one is empty
  'POST /api/passenger/updateProfile': (body) => {
    const p = passengerById(body.fleetId, body.userId);
    if (!p) return { returnCode: 404 };
    if (!body.firstName || !body.lastName || !body.email) return { returnCode: 400 };
    Object.assign(p, { firstName: body.firstName, lastName: body.lastName, email: body.email });
    return { returnCode: 200, passenger: profile(p) };
  },
  // {fleetId, userId, oldPassword, newPassword}; 401 when oldPassword is wrong
  'POST /api/passenger/changePassword': (body) => {
    const p = passengerById(body.fleetId, body.userId);
    if (!p) return { returnCode: 404 };
    if (body.oldPassword !== p.password) return { returnCode: 401 };
    if (!body.newPassword) return { returnCode: 400 };
    p.password = body.newPassword;
    return { returnCode: 200 };
  },
  // {fleetId, userId, zoneId, cardNumber, cardHolder, expiredDate, cvv} -> the stored card; numbers
  // ending 0002 are declined and 3155 need a confirmation when booked
  'POST /api/payment/addCard': (body) => {
    const p = passengerById(body.fleetId, body.userId);
    const number = String(body.cardNumber || '');
    if (!p || number.length < 12) return { returnCode: 400 };
    const card = { localToken: `card-${nextCard++}`, crossToken: `ct-${nextCard}`, cardMask: `**** ${number.slice(-4)}`,
      cardHolder: body.cardHolder, type: 0, gateway: 'Stripe', declined: number.endsWith('0002'), confirm: number.endsWith('3155') };
    cardsOf(p.userId).push(card);
    return { returnCode: 200, card };
  },
  // {vehicleType} -> its fares
  'POST /api/booking/carPrice': (body) => B.fares[body.vehicleType] || {},
  // {airport: [pickup geo, destination geo?]} -> which of them is within 2 km of an airport
  'POST /api/booking/geolocations': (body) => ({
    returnCode: 200,
    response: { airport: (body.airport || []).map((g) => places.some((x) => x.airport && haversine(fromGeo(g), x) <= 2000)) },
  }),
  // {fleetId, userId} -> a new access token
  'POST /api/passenger/refreshToken': (body) => {
    const p = passengerById(body.fleetId, body.userId);
    if (!p) return { returnCode: 404 };
    return { returnCode: 200, token: newToken('t-'), expiresIn: TOKEN_LIFETIME };
  },
  // {fleetId, userId} -> a new map token
  'POST /api/passenger/mapToken': (body) => {
    if (!passengerById(body.fleetId, body.userId)) return { returnCode: 404 };
    return { returnCode: 200, tokenMap: newMapToken() };
  },
};

// ---- map web service

const SPEED = { driving: 11.1, bicycling: 4.2 }; // metres per second

function haversine(a, b) {
  const rad = (d) => (d * Math.PI) / 180;
  const h = Math.sin(rad(b.lat - a.lat) / 2) ** 2
    + Math.cos(rad(a.lat)) * Math.cos(rad(b.lat)) * Math.sin(rad(b.lng - a.lng) / 2) ** 2;
  return 2 * 6371000 * Math.asin(Math.sqrt(h));
}

function point(text) {
  const [lat, lng] = String(text || '').split(',').map(Number);
  return Number.isFinite(lat) && Number.isFinite(lng) ? { lat, lng } : null;
}

// The app's [lon, lat] as a point.
function fromGeo(geo) {
  return geo && { lat: geo[1], lng: geo[0] };
}

// Google's encoded polyline format.
function encodePolyline(points) {
  let out = '';
  let last = [0, 0];
  for (const p of points) {
    const now = [Math.round(p.lat * 1e5), Math.round(p.lng * 1e5)];
    for (const d of [now[0] - last[0], now[1] - last[1]]) {
      let v = d < 0 ? ~(d << 1) : d << 1;
      while (v >= 0x20) {
        out += String.fromCharCode((0x20 | (v & 0x1f)) + 63);
        v >>= 5;
      }
      out += String.fromCharCode(v + 63);
    }
    last = now;
  }
  return out;
}

function placeLocation(p) {
  return { id: p.id, name: p.name, address: p.address, city: p.city, zipCode: p.zipCode, country: p.country,
    geo: [p.lng, p.lat] };
}

function route(from, to, mode) {
  const distance = Math.round(haversine(from, to));
  return {
    overview_polyline: { points: encodePolyline([from, to]) },
    bounds: {
      southwest: { lat: Math.min(from.lat, to.lat), lng: Math.min(from.lng, to.lng) },
      northeast: { lat: Math.max(from.lat, to.lat), lng: Math.max(from.lng, to.lng) },
    },
    legs: [{ distance: { value: distance }, duration: { value: Math.round(distance / (SPEED[mode] || SPEED.driving)) } }],
  };
}

const mapRoutes = {
  'place/autocomplete': (q) => {
    const input = String(q.input || '').toLowerCase();
    const near = point(q.location);
    const found = places.filter((p) => input && `${p.name} ${p.address} ${p.city}`.toLowerCase().includes(input));
    if (near) found.sort((a, b) => haversine(near, a) - haversine(near, b));
    if (!found.length) return { status: 'ZERO_RESULTS', predictions: [] };
    return { status: 'OK', predictions: found.slice(0, 5).map((p) => ({ description: `${p.name}, ${p.address}, ${p.city}`, place_id: p.id })) };
  },
  'place/details': (q) => {
    const p = places.find((x) => x.id === (q.placeid || q.place_id));
    return p ? { status: 'OK', searchDetail: placeLocation(p) } : { status: 'NOT_FOUND' };
  },
  geocode: (q) => {
    const byId = places.find((x) => x.id === (q.place_id || q.placeId));
    if (byId) return { status: 'OK', searchDetail: placeLocation(byId) };
    const at = point(q.latlng);
    if (!at) return { status: 'INVALID_REQUEST' };
    const nearest = [...places].sort((a, b) => haversine(at, a) - haversine(at, b))[0];
    return { status: 'OK', searchDetail: placeLocation(nearest) };
  },
  directions: (q) => {
    const from = point(q.origin);
    const to = point(q.destination);
    if (!from || !to) return { status: 'NOT_FOUND', routes: [] };
    return { status: 'OK', routes: [route(from, to, q.mode)] };
  },
  distancematrix: (q) => {
    const origins = String(q.origins || '').split('|').filter(Boolean).map(point);
    const dests = String(q.destinations || '').split('|').filter(Boolean).map(point);
    if (!origins.length || !dests.length || origins.includes(null) || dests.includes(null)) return { status: 'INVALID_REQUEST', rows: [] };
    return {
      status: 'OK',
      rows: origins.map((o) => ({ elements: dests.map((d) => ({ status: 'OK', ...route(o, d, q.mode).legs[0] })) })),
    };
  },
};
const PROXY_NAMES = { 'place/autocomplete': 'place/autocomplete', 'place/details': 'place/details', geoCoding: 'geocode',
  directions: 'directions', distancematrix: 'distancematrix' };

// Java's URLEncoder form, which the app signs with: space as "+", only [A-Za-z0-9.*_-] kept.
function javaEncode(text) {
  return encodeURIComponent(text).replace(/[!'()~]/g, (c) => '%' + c.charCodeAt(0).toString(16).toUpperCase()).replace(/%20/g, '+');
}

// A Google-style request needs a listed key, or a client's valid signature over path?query.
function googleAllowed(url) {
  const key = url.searchParams.get('key');
  if (key) return data.mapKeys.includes(key);
  const secret = data.mapClients[url.searchParams.get('client')];
  const signature = url.searchParams.get('signature');
  if (!secret || !signature) return false;
  const signed = [...url.searchParams].filter(([k]) => k !== 'signature').map(([k, v]) => `${k}=${javaEncode(v)}`).join('&');
  const expected = crypto.createHmac('sha1', Buffer.from(secret, 'base64url'))
    .update(`${url.pathname}?${signed}`).digest('base64').replace(/\+/g, '-').replace(/\//g, '_');
  return expected === signature;
}

function mapRequest(req, url) {
  const query = Object.fromEntries(url.searchParams);
  let m = url.pathname.match(/^\/maps\/api\/(place\/autocomplete|place\/details|geocode|directions|distancematrix)\/json$/);
  if (m) return googleAllowed(url) ? [200, mapRoutes[m[1]](query)] : [200, { status: 'REQUEST_DENIED' }];
  m = url.pathname.match(/^\/api\/mapProvider\/(place\/autocomplete|place\/details|geoCoding|directions|distancematrix)$/);
  if (m) {
    if (!mapTokens.has(req.headers.token)) return [401, { status: 'REQUEST_DENIED' }];
    return [200, mapRoutes[PROXY_NAMES[m[1]]](query)];
  }
  return null;
}

function serveFile(res, urlPath) {
  const file = path.normalize(path.join(PUBLIC_DIR, decodeURIComponent(urlPath)));
  if (!file.startsWith(PUBLIC_DIR) || !fs.existsSync(file) || !fs.statSync(file).isFile()) {
    res.writeHead(404);
    return res.end();
  }
  const types = { '.html': 'text/html; charset=utf-8', '.png': 'image/png' };
  res.writeHead(200, { 'Content-Type': types[path.extname(file)] || 'application/octet-stream' });
  fs.createReadStream(file).pipe(res);
}

const server = http.createServer((req, res) => {
  const url = new URL(req.url, `http://${req.headers.host}`);
  let raw = '';
  req.on('data', (chunk) => { raw += chunk; });
  req.on('end', () => {
    const json = (code, obj) => {
      res.writeHead(code, { 'Content-Type': 'application/json' });
      res.end(JSON.stringify(obj));
    };
    if (req.method === 'GET' && url.pathname === '/stub/actions') return json(200, received);
    if (req.method === 'GET' && url.pathname === '/stub/reports') return json(200, reports);
    // reports: kept, with code 200; under /busy/ refused with code 503 and not kept
    if (req.method === 'POST' && /^(\/busy)?\/api\/report$/.test(url.pathname)) {
      if (url.pathname.startsWith('/busy')) return json(200, { code: 503 });
      reports.push(...JSON.parse(raw || '[]'));
      return json(200, { code: 200 });
    }
    if (req.method === 'GET' && url.pathname === '/api/booking/info') {
      const book = bookings[url.searchParams.get('bookId')];
      if (!book) return json(200, { returnCode: 404 });
      return json(200, { returnCode: 200, book });
    }
    if (req.method === 'POST' && url.pathname === '/stub/paid') {
      const bookId = JSON.parse(raw || '{}').bookId;
      if (!held[bookId]) return json(404, {});
      accept(...held[bookId], bookId);
      delete held[bookId];
      return json(200, {});
    }
    if (req.method === 'GET' && url.pathname === '/stub/defaultCard') {
      return json(200, { cardId: defaults[url.searchParams.get('userId')] || null });
    }
    if (req.method === 'POST' && url.pathname === '/stub/advance') {
      const book = bookings[JSON.parse(raw || '{}').bookId];
      if (!book) return json(404, {});
      advance(book);
      return json(200, { status: book.status });
    }
    if (req.method === 'GET' && url.pathname === '/stub/sms') {
      const text = sms[url.searchParams.get('phone')];
      return text ? json(200, text) : json(404, {});
    }
    const mapReply = req.method === 'GET' ? mapRequest(req, url) : null;
    if (mapReply) return json(mapReply[0], mapReply[1]);
    const route = routes[`${req.method} ${url.pathname}`];
    if (!route) return req.method === 'GET' ? serveFile(res, url.pathname) : json(404, {});
    let body;
    try {
      body = raw ? JSON.parse(raw) : {};
    } catch (e) {
      return json(400, { returnCode: 400 });
    }
    json(200, route(body));
  });
});

// ---- booking

const B = data.booking;
const bookings = {};   // bookId -> booking the server accepted
const timers = {};     // bookId -> the interval that moves the booking on
const defaults = {};   // userId -> default card token
let nextBooking = 1;
let nextCard = 1;

function zoneAt(fleetId, at) {
  return B.zones.find((z) => z.fleetId === fleetId && haversine(at, z) <= z.radiusKm * 1000);
}

function driver(userId) {
  return B.drivers.find((d) => d.userId === userId);
}

// A fleet's vehicle type, at the top level or inside a group; {} when there is none.
function vehicleTypeOf(fleetId, vehicleType) {
  return (B.vehicleTypes[fleetId] || []).flatMap((v) => [v, ...(v.child || [])]).find((v) => v.vehicleType === vehicleType) || {};
}

function cardsOf(userId) {
  return (B.cards[userId] = B.cards[userId] || []);
}

function promoOf(code, fleetId) {
  return B.promos.find((x) => x.code === code && x.fleetId === fleetId);
}

function fare(vehicleType, distance, duration, unitDistance) {
  const f = B.fares[vehicleType];
  if (!f) return null;
  const metres = unitDistance === 'mi' ? 1609.344 : 1000;
  return Math.max(f.minimum, f.startFee + (f.perDistance * distance) / metres + (f.perMinute * duration) / 60);
}

// The checks of a booking request; the first one that fails refuses it.
function checkBooking(rq, p) {
  const refused = (fields) => ({ code: 0, book: { bookId: null, ...fields } });
  const from = rq.pickUp && fromGeo(rq.pickUp.geo);
  if (!from || !zoneAt(p.fleetId, from)) return refused({ notBlackList: false });
  if (rq.destination && rq.destination.geo) {
    const to = fromGeo(rq.destination.geo);
    if (!zoneAt(p.fleetId, to)) return refused({ validDOCountry: false });
  }
  if (rq.pickUpTime) {
    const ahead = (Date.parse(rq.pickUpTime.replace(' ', 'T')) - Date.now()) / 60000;
    if (!(ahead >= B.minimumBookAheadMinutes)) {
      return refused({ timePickUp: false, minimumBookAhead: String(B.minimumBookAheadMinutes), maximumBookAhead: '-1' });
    }
    if (ahead > B.maximumBookAheadDays * 24 * 60) {
      return refused({ timePickUp: false, minimumBookAhead: '-1', maximumBookAhead: String(B.maximumBookAheadDays) });
    }
  }
  if (rq.promo) {
    const promo = promoOf(rq.promo, p.fleetId);
    if (!promo) return refused({ promo: '2' });
    if (promo.expired) return refused({ promo: '3' });
  }
  if (rq.paymentType === 3) {
    const card = cardsOf(p.userId).find((c) => c.localToken === rq.localToken);
    if (!card) return refused({ credit: false });
    if (card.declined) return refused({ preAuthorized: false, preAuthorizedCode: 436 });
    if (card.confirm) {
      const bookId = hold(rq, p);
      return refused({ preAuthorized: false, preAuthorizedCode: 113, clientSecret: `pi_${bookId}_secret`, bookId });
    }
  }
  return { code: 1, book: accept(rq, p) };
}

// A booking moves on every BOOKING_STEP_MS (default 60 s), or at POST /stub/advance {bookId}:
// dispatched (from 6 pending or 4 reserved) to a driver (1, assigned), arrived (5), on board (2),
// completed (3, with a receipt). Each step is pushed to the passenger's sockets as "bookUpdate".
// Dispatch takes the driver picked (dispatchType 2), the first of the fleet's drivers waiting in its
// queue (1), or the nearest driver of the requested types within 5 km of the pickup (0); with none,
// no driver took the booking (NO_DRIVER, a status the app files under its default layout) and it
// waits there until the dispatcher sends it again (updateDispatch).
const STEPS = [1, 5, 2, 3];
const NO_DRIVER = 8;
const STATUS_NAMES = { 1: 'confirmed', 2: 'engaged', 3: 'completed', 4: 'reserved', 5: 'arrived', 6: 'pending', 7: 'onTheWay' };
const STEP_MS = Number(process.env.BOOKING_STEP_MS || 60000);
const ownerSockets = {}; // userId -> sockets

function push(userId, event, payload) {
  for (const socket of ownerSockets[userId] || []) socket.emit(event, payload);
}

// Cancelling costs a fee once a driver is assigned (and until on board).
function cancelCharged(book) {
  return !!book && [1, 5].includes(book.status);
}

function dispatchDriver(book) {
  const own = B.drivers.filter((d) => d.fleetId === book.fleetId);
  if (book.dispatchType === 2) return own.find((d) => d.userId === book.driverUserId);
  if (book.dispatchType === 1) {
    const area = (data.dispatchInfo[book.fleetId] || {}).queuingArea;
    const queued = (area && data.queues[area.queuingAreaId]) || [];
    return queued.map((q) => own.find((d) => d.userId === q.userId)).find(Boolean);
  }
  const types = (book.vehicleType && JSON.parse(book.vehicleType)) || [book.vehicleTypeRequest];
  const at = fromGeo(book.pickUp.geo);
  return own.filter((d) => types.includes(d.vehicleType) && haversine(at, d) <= 5000)
    .sort((a, b) => haversine(at, a) - haversine(at, b))[0];
}

function advance(book) {
  if (book.status === NO_DRIVER) return;
  let next = STEPS[STEPS.indexOf(book.status) + 1] || (STEPS.includes(book.status) ? null : STEPS[0]);
  if (!next) return;
  if (next === 1) {
    const d = dispatchDriver(book);
    if (d) {
      const type = vehicleTypeOf(book.fleetId, d.vehicleType);
      Object.assign(book, { driverUserId: d.userId, driverFirstName: d.firstName, driverLastName: d.lastName,
        driverPhone: d.phone, vehicleModeAndMake: d.vehicle, vehicleAvatar: type.is });
    } else {
      next = NO_DRIVER;
    }
  }
  book.status = next;
  book.updateStatus = next;
  push(book.userId, 'bookUpdate', book);
  if (next === 3) {
    clearInterval(timers[book.bookId]);
    push(book.userId, 'receipt', { bookId: book.bookId, action: 1, message: `Booking ${book.bookId} is completed.` });
  }
}

// A booking whose card needs a payment confirmation is held, not dispatched, until the billing
// provider reports it paid (POST /stub/paid {bookId}); unpaid after PAYMENT_HOLD_MS (default
// 10 min) it is dropped.
const HOLD_MS = Number(process.env.PAYMENT_HOLD_MS || 600000);
const held = {}; // bookId -> [the request, its passenger]

function newBookId() {
  return `B${1000 + nextBooking++}`;
}

function hold(rq, p) {
  const bookId = newBookId();
  held[bookId] = [rq, p];
  setTimeout(() => delete held[bookId], HOLD_MS).unref();
  return bookId;
}

function accept(rq, p, bookId = newBookId()) {
  // kept in the app's booking form: the counted types as JSON text, the trip type by name
  const book = { ...rq, bookId, fleetId: p.fleetId, status: rq.pickUpTime ? 4 : 6,
    vehicleType: rq.vehicleType === undefined ? undefined : JSON.stringify(rq.vehicleType),
    typeMode: ['ONE_WAY', 'FROM_AIRPORT', 'TO_AIRPORT'][rq.typeMode] };
  book.userId = p.userId;
  bookings[bookId] = book;
  timers[bookId] = setInterval(() => advance(book), STEP_MS).unref();
  console.log(`booking ${bookId} accepted`);
  return { ...book };
}

// Socket actions: (data, the passenger of the connection, the socket) -> the reply.
let nextDriver = 1;
const actions = {
  // {geo: [lon, lat], ty, di} -> the vehicle types and their drivers within 5 km, or code 0 outside the zones
  move: (body, p) => {
    const at = fromGeo(body.geo);
    const zone = at && zoneAt(p.fleetId, at);
    if (!zone) return { code: 0 };
    const drivers = {};
    for (const d of B.drivers.filter((x) => x.fleetId === p.fleetId && haversine(at, x) <= 5000)) {
      (drivers[d.vehicleType] = drivers[d.vehicleType] || []).push({ userId: d.userId, cur: [d.lng, d.lat], prev: [d.lng, d.lat] });
    }
    return {
      code: 1,
      result: {
        vehicleType: B.vehicleTypes[p.fleetId] || [],
        drivers,
        zoneIds: [zone.zoneId],
        info: B.info[p.fleetId],
        currency: { iso: B.currency[p.fleetId] },
        additionalService: B.additionalService[p.fleetId],
      },
    };
  },
  // {userId} -> that driver's position is pushed as "driverLocation" until unSubscribe
  subscribe: (body, p, socket) => {
    const d = driver(body.userId);
    if (!d) return { code: 0 };
    socket.data.watched = socket.data.watched || new Set();
    socket.data.watched.add(d.userId);
    return { code: 1 };
  },
  unSubscribe: (body, p, socket) => {
    if (socket.data.watched) socket.data.watched.delete(body.userId);
    return { code: 1 };
  },
  // the trip's fare for its vehicle type, distance (m, priced per the passenger's mi or km) and
  // duration (s), less the fleet's promo code when one is sent and still valid
  eta: (body, p) => {
    let value = fare(body.vehicleTypeRequest, Number(body.distance) || 0, Number(body.duration) || 0, p.unitDistance);
    if (value === null) return { returnCode: '404' };
    const promo = promoOf(body.promoCode, p.fleetId);
    if (promo && !promo.expired) value = Math.max(0, promo.type === 'Percent' ? value * (1 - promo.value / 100) : value - promo.value);
    return { returnCode: '200', response: { currencyISO: B.currency[p.fleetId], etaFare: value.toFixed(2) } };
  },
  // {promoCode, phone, ...} -> 1 with the promo's value, 3 expired, 2 unknown
  checkPromotionCodePartner: (body, p) => {
    const promo = promoOf(body.promoCode, p.fleetId);
    if (!promo) return { code: '2' };
    if (promo.expired) return { code: '3' };
    return { code: '1', data: { type: promo.type, value: promo.value, currencyISO: promo.currencyISO } };
  },
  // the passenger's cards, the fleet's payment methods and the billing key
  getListCard: (body, p) => ({
    code: '1',
    data: JSON.stringify(cardsOf(p.userId).map((c) => ({ ...c, default: c.localToken === defaults[p.userId] }))),
    paymentClearanceHouses: JSON.stringify((data.dispatchInfo[p.fleetId] || {}).paymentClearanceHouses || []),
    stripe: { publicKey: B.stripePublicKey },
  }),
  // {cardId} -> that card (or "cash", where the fleet takes cash) becomes the default
  setCardDefault: (body, p) => {
    const cash = ((data.dispatchInfo[p.fleetId] || {}).paymentClearanceHouses || []).some((m) => m.type === 'cash' && m.active);
    if (!(body.cardId === 'cash' && cash) && !cardsOf(p.userId).some((c) => c.localToken === body.cardId)) return { code: 0 };
    defaults[p.userId] = body.cardId;
    return { code: 1 };
  },
  // a booking request -> {code: 1, book} or {code: 0, book: the refusal's fields}
  rq: (body, p) => checkBooking(body, p),
  // {userId} -> the driver's position [lat, lon]
  getTrackingDrv: (body) => {
    const d = driver(body.userId);
    return d ? { code: 1, cur: [d.lat, d.lng] } : { code: 0 };
  },
  // {fleetId, vehicleType} -> the ETA factor, the map icon and whether the destination may change
  getFleetInfo: (body) => {
    const type = vehicleTypeOf(body.fleetId, body.vehicleType);
    return { ft: type.ft || 1, iconOnMap: type.icMap || 'images/car.png', editDestination: !!B.editDestination[body.fleetId] };
  },
  // {userId} -> the driver's details
  drvInfo: (body) => {
    const d = driver(body.userId);
    if (!d) return {};
    return { plateNumber: d.plate, liked: d.liked, rating: JSON.stringify(d.rating),
      firstName: d.firstName, lastName: d.lastName, avatar: d.avatar, phone: d.phone };
  },
  // {note, bookId} -> 1 while no driver has the booking
  editNoteBooking: (body) => {
    const book = bookings[body.bookId];
    if (!book || ![4, 6, NO_DRIVER].includes(book.status)) return { code: 0 };
    book.note = body.note;
    return { code: 1 };
  },
  // {bookId, dispatchType, drvInfo?} -> 1 for a booking no driver took, which is dispatched again
  // (pending) with that mode and driver; else its status
  updateDispatch: (body) => {
    const book = bookings[body.bookId];
    if (!book) return { code: 0, status: 'canceled' };
    if (book.status !== NO_DRIVER) return { code: 0, status: STATUS_NAMES[book.status] };
    book.dispatchType = body.dispatchType;
    book.driverUserId = body.drvInfo ? body.drvInfo.userId : undefined;
    book.status = 6;
    book.updateStatus = 6;
    return { code: 1 };
  },
  // {bookId} -> whether cancelling costs a fee
  getCancelAmount: (body) => {
    const book = bookings[body.bookId];
    const charge = cancelCharged(book);
    const fleetId = (book || {}).fleetId;
    return { charge, currencyISO: B.currency[fleetId] || 'USD', value: charge ? B.cancelFee[fleetId].toFixed(2) : '0' };
  },
  // {fleetId, bookId} -> {bookId, charge, total, currencyISO}; the booking is gone
  cancel: (body) => {
    const book = bookings[body.bookId];
    const charge = cancelCharged(book);
    if (book) {
      clearInterval(timers[body.bookId]);
      delete bookings[body.bookId];
    }
    return { bookId: body.bookId, charge, total: charge ? B.cancelFee[body.fleetId].toFixed(2) : '0', currencyISO: B.currency[body.fleetId] || 'USD' };
  },
  // a new destination (a place with geo) for {bookId} -> 1, or 0 with the failed check
  updateDestinationMD: (body, p) => {
    const book = bookings[body.bookId];
    if (!book || !body.geo) return { code: 0 };
    if (!zoneAt(p.fleetId, fromGeo(body.geo))) return { code: 0, info: { validDOCountry: false } };
    const { bookId, fleetId, ...place } = body;
    book.destination = place;
    return { code: 1 };
  },
  // {bookId} -> the booking's messages
  getMessages: (body) => ({ messages: (bookings[body.bookId] || {}).messages || [] }),
  // {bookId, message} -> the messages with this one added
  sendMessage: (body) => {
    const book = bookings[body.bookId];
    if (!book) return { messages: [] };
    book.messages = book.messages || [];
    book.messages.push({ from: 'dispatcher', message: body.message });
    return { messages: book.messages };
  },
  // {queueId} -> the drivers waiting in that queue, in order
  getQueue: (body) => data.queues[body.queueId] || [],
  // {userId: [ids], queueId} -> those drivers leave the queue
  removeFromQueue: (body) => {
    const queue = data.queues[body.queueId] || [];
    data.queues[body.queueId] = queue.filter((d) => !(body.userId || []).includes(d.userId));
    return { code: 1 };
  },
  // {numberDrv} -> that many drivers join the queue of the passenger's queuing area
  rqDrvQueue: (body, p) => {
    const area = (data.dispatchInfo[p.fleetId] || {}).queuingArea;
    if (!area || !Number.isInteger(body.numberDrv) || body.numberDrv < 1) return { code: 0 };
    const queue = (data.queues[area.queuingAreaId] = data.queues[area.queuingAreaId] || []);
    for (let i = 0; i < body.numberDrv; i++, nextDriver++) {
      queue.push({ userId: `drv-new-${nextDriver}`, fullName: `Requested Driver ${nextDriver}` });
    }
    return { code: 1 };
  },
};

const io = new Server(server);
io.use((socket, next) => {
  const { fleetId, userId } = socket.handshake.auth || {};
  const p = passengerById(fleetId, userId);
  if (!p) return next(new Error('unknown passenger'));
  socket.data.passenger = p;
  next();
});
// Each second the watched drivers move a little and their positions are pushed.
setInterval(() => {
  for (const d of B.drivers) d.lat += 0.00005;
  for (const [, socket] of io.of('/').sockets) {
    for (const userId of socket.data.watched || []) {
      const d = driver(userId);
      socket.emit('driverLocation', { userId, lat: d.lat, lon: d.lng });
    }
  }
}, 1000).unref();

io.on('connection', (socket) => {
  const owner = socket.data.passenger.userId;
  (ownerSockets[owner] = ownerSockets[owner] || new Set()).add(socket);
  socket.on('disconnect', () => ownerSockets[owner].delete(socket));
  for (const [action, handler] of Object.entries(actions)) {
    socket.on(action, (body, ack) => {
      received[action] = (received[action] || 0) + 1;
      const reply = handler(body || {}, socket.data.passenger, socket);
      if (typeof ack === 'function') ack(reply);
    });
  }
});

server.listen(PORT, HOST, () => console.log(`dispatch server stand-in on http://${HOST}:${PORT}`));
