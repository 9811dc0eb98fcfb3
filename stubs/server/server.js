// Stand-in for the fleet's dispatch server: a plain local server for runs and tests on this machine.
// State lives in memory, seeded from data.json. It answers the app's REST calls, serves the files
// under public/ (pages and images) and, on the same port, answers the app's socket.io actions (each
// reply is the action's acknowledgement); GET /stub/actions counts the socket actions received.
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
const sms = {};      // full phone -> last text "sent" to it
const received = {}; // socket action -> how many times it was received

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

// The fleet's dispatch info, with "{base}" in its links made this server's URL.
function dispatchInfo(fleetId) {
  return JSON.parse(JSON.stringify(data.dispatchInfo[fleetId] || {}).split('{base}').join(`http://${HOST}:${PORT}/`));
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
    dispatchInfo: dispatchInfo(p.fleetId),
    token: newToken('t-'),
    expiresIn: TOKEN_LIFETIME,
    fleetToken: crypto.createHash('sha256').update(p.fleetId).digest('hex').slice(0, 16),
    tokenMap: newToken('m-'),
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
    return { returnCode: 200, dispatchInfo: dispatchInfo(body.fleetId) };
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
  // {fleetId, userId} -> a new access token
  'POST /api/passenger/refreshToken': (body) => {
    const p = passengerById(body.fleetId, body.userId);
    if (!p) return { returnCode: 404 };
    return { returnCode: 200, token: newToken('t-'), expiresIn: TOKEN_LIFETIME };
  },
  // {fleetId, userId} -> a new map token
  'POST /api/passenger/mapToken': (body) => {
    if (!passengerById(body.fleetId, body.userId)) return { returnCode: 404 };
    return { returnCode: 200, tokenMap: newToken('m-') };
  },
};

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
    if (req.method === 'GET' && url.pathname === '/stub/sms') {
      const text = sms[url.searchParams.get('phone')];
      return text ? json(200, text) : json(404, {});
    }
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

// Socket actions: (data, the passenger of the connection) -> the reply.
let nextDriver = 1;
const actions = {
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
io.on('connection', (socket) => {
  for (const [action, handler] of Object.entries(actions)) {
    socket.on(action, (body, ack) => {
      received[action] = (received[action] || 0) + 1;
      const reply = handler(body || {}, socket.data.passenger);
      if (typeof ack === 'function') ack(reply);
    });
  }
});

server.listen(PORT, HOST, () => console.log(`dispatch server stand-in on http://${HOST}:${PORT}`));
