// A local stand-in for the SDK's backend, for the tests and the example app; not the real service.
// It keeps apps, users, tickets with their messages, reports and uploaded files in memory and answers
// the REST calls of the SDK's ShakeApi in the JSON shapes its models read. On the socket.io namespace
// /mobile it tells a user's client "ticket_chat_added" whenever one of the user's tickets gets a message.
// Control routes under /control stand in for what a person does on the real service (an agent's reply,
// an invalid or archived key) and read back what was received.
// Start: node stubs/server.js --port 8765 (or PORT=8765); port 0 picks a free one. Point the SDK at it
// with -Dshake.api.url=http://127.0.0.1:PORT/ and -Dshake.chat.url=http://127.0.0.1:PORT/
const http = require('http');
const crypto = require('crypto');
const express = require('express');
const multer = require('multer');
const { Server } = require('socket.io');

const argPort = process.argv.indexOf('--port');
const PORT = Number(argPort > 0 ? process.argv[argPort + 1] : process.env.PORT || 8765);
const MAX_UPLOAD = Number(process.env.MAX_UPLOAD_BYTES || 50 * 1024 * 1024);
const API = '/api/2.0/issue_tracking';

let db;
function reset() {
  // keys: api key -> 'invalid' | 'archived' (valid when absent); agents: name -> participant
  db = { apps: {}, keys: {}, users: {}, tickets: {}, reports: [], files: {}, agents: {} };
}
reset();

// Timestamps as the SDK's DateUtils writes and parses them: UTC, +0000, six fraction digits (microseconds).
// Each one is later than the one before, so the SDK's "since" (newest activity + 1 ms) misses none.
let lastMs = 0;
const now = () => (lastMs = Math.max(Date.now(), lastMs + 1));
const ts = (ms) => { const iso = new Date(ms).toISOString(); return `${iso.slice(0, 23)}000+0000`; };
const uuid = () => crypto.randomUUID();
const fail = (res, status, error) => res.status(status).json({ error });

const app = express();
const server = http.createServer(app);
const io = new Server(server);
const upload = multer({ storage: multer.memoryStorage(), limits: { fileSize: MAX_UPLOAD } });
app.use(express.json({ limit: MAX_UPLOAD }));

// Every API call carries the app's key; the key's state decides 401 (invalid) and 404 (archived).
// An archived app's reports get 403, which the SDK reads as archived on upload.
app.use(API, (req, res, next) => {
  const key = req.get('X-API-KEY');
  if (!key) return fail(res, 400, 'X-API-KEY header missing');
  if (db.keys[key] === 'invalid') return fail(res, 401, 'Api key is invalid');
  if (db.keys[key] === 'archived') return fail(res, /^\/(feedbacks|crash_reports)$/.test(req.path) ? 403 : 404, 'App is archived');
  req.key = key;
  next();
});

app.get(`${API}/apps`, (req, res) => {
  const a = db.apps[req.key] ||= { api_key: req.key, is_sessions_enabled: false, sessions_heartbeat_time: 30, device_ids: [] };
  Object.assign(a, { bundle_id: req.get('X-APP-ID'), os: req.get('X-OS'), platform: req.get('X-PLATFORM'), sdk_version: req.get('X-SHAKE-VERSION') });
  const device = req.get('X-DEVICE-ID');
  if (device && !a.device_ids.includes(device)) a.device_ids.push(device);
  res.json({ is_sessions_enabled: a.is_sessions_enabled, sessions_heartbeat_time: a.sessions_heartbeat_time });
});

const userJson = (u) => ({ id: u.id, end_user_id: u.end_user_id, metadata_: u.metadata });
const holder = (key, endUserId) => Object.values(db.users).find((u) => u.key === key && u.end_user_id === endUserId);
function applyUser(u, body) {
  if (body.end_user_id != null) u.end_user_id = body.end_user_id;
  if (body.metadata_ && typeof body.metadata_ === 'object') u.metadata = body.metadata_;
  if (body.device_token && !u.device_tokens.includes(body.device_token)) u.device_tokens.push(body.device_token);
}
// The user named in the path, if it belongs to the calling app.
function pathUser(req, res) {
  const u = db.users[req.params.userId];
  if (u && u.key === req.key) return u;
  fail(res, 422, 'unknown app user');
}

// Registering an end-user id the app already has gives back that user.
app.post(`${API}/app_users`, (req, res) => {
  const body = req.body || {};
  if (!body.end_user_id) return fail(res, 400, 'end_user_id missing');
  let u = holder(req.key, body.end_user_id);
  if (!u) db.users[(u = { id: uuid(), key: req.key, end_user_id: '', metadata: {}, device_tokens: [] }).id] = u;
  applyUser(u, body);
  res.json(userJson(u));
});

app.delete(`${API}/app_users/device_token`, (req, res) => {
  for (const u of Object.values(db.users)) {
    if (u.key === req.key) u.device_tokens = u.device_tokens.filter((t) => t !== req.query.device_token);
  }
  res.json({});
});

app.patch(`${API}/app_users/:userId`, (req, res) => {
  const u = pathUser(req, res);
  if (!u) return;
  const body = req.body || {};
  const other = holder(req.key, body.end_user_id);
  if (other && other !== u) return fail(res, 403, 'end_user_id already exists');
  applyUser(u, body);
  res.json(userJson(u));
});

const lastActivity = (t) => Math.max(t.created_ms, ...t.messages.map((m) => m.created_ms));
const messageJson = (m) => ({ id: m.id, created: ts(m.created_ms), user_id: m.user_id, message: m.message, is_read: m.is_read });

// Tickets with activity at or after "since" (epoch ms), newest first, with everyone who wrote on them.
app.get(`${API}/app_users/:userId/tickets`, (req, res) => {
  const u = pathUser(req, res);
  if (!u) return;
  const since = Number(req.query.since || 0);
  const tickets = Object.values(db.tickets)
    .filter((t) => t.user_id === u.id && lastActivity(t) >= since)
    .sort((a, b) => lastActivity(b) - lastActivity(a));
  const users = [{ id: u.id, name: u.end_user_id, role: 'MOBILE_SDK' }];
  for (const t of tickets) for (const m of t.messages) {
    const agent = Object.values(db.agents).find((a) => a.id === m.user_id);
    if (agent && !users.includes(agent)) users.push(agent);
  }
  res.json({
    users,
    tickets: tickets.map((t) => ({
      id: t.id, title: t.title, type: t.type, created: ts(t.created_ms), screenshot_url: t.screenshot_url,
      messages: t.messages.map(messageJson),
    })),
  });
});

// Stores a message on a ticket and tells the ticket's user over the socket.
function addMessage(t, userId, message, isRead) {
  const m = { id: uuid(), created_ms: now(), user_id: userId, message, is_read: isRead };
  t.messages.push(m);
  if (t.user_id) io.of('/mobile').to(t.user_id).emit('ticket_chat_added', { ticket_id: t.id, message_id: m.id });
  return m;
}
function userTicket(req, res) {
  const u = pathUser(req, res);
  if (!u) return;
  const t = db.tickets[(req.body || {}).ticket_id];
  if (t && t.user_id === u.id) return t;
  fail(res, 422, 'unknown ticket');
}

app.post(`${API}/app_users/:userId/tickets/reply`, (req, res) => {
  const t = userTicket(req, res);
  if (t) res.json(messageJson(addMessage(t, req.params.userId, String(req.body.message ?? ''), true)));
});

app.post(`${API}/app_users/:userId/tickets/read`, (req, res) => {
  const t = userTicket(req, res);
  if (!t) return;
  t.messages.forEach((m) => (m.is_read = true));
  res.json({});
});

// A report opens a ticket with the report's id; a chat started by the user begins with its message.
const reportKinds = { feedbacks: ['manual', 'automatic'], crash_reports: ['fatal', 'non_fatal'] };
app.post(`${API}/:kind`, (req, res, next) => {
  const kinds = reportKinds[req.params.kind];
  if (!kinds) return next();
  const r = req.body || {};
  if (!kinds.includes(r.report_type)) return fail(res, 400, `report_type must be one of ${kinds}`);
  const id = uuid();
  const title = (r.custom_fields || []).find((f) => f.type === 'title')?.value || r.chat_message || '';
  db.reports.push({ id, kind: req.params.kind, api_key: req.key, report: r });
  const t = (db.tickets[id] = { id, user_id: r.app_user_id, title, type: r.report_type, created_ms: now(), screenshot_url: r.screenshot_url, messages: [] });
  if (r.chat_message) addMessage(t, r.app_user_id, r.chat_message, true);
  res.json({ id });
});

// Attachments and the SDK's own crash zips: one part named "file", served back at the returned URL.
for (const [route, kind] of [['files', 'file'], ['sdk_crashes', 'crash']]) {
  app.post(`${API}/${route}`, upload.single('file'), (req, res) => {
    if (!req.file) return fail(res, 400, 'part "file" missing');
    const f = { id: uuid(), kind, api_key: req.key, name: req.file.originalname, mime: req.file.mimetype, bytes: req.file.buffer };
    db.files[f.id] = f;
    res.json({ id: f.id, url: `${req.protocol}://${req.get('host')}/files/${f.id}/${encodeURIComponent(f.name)}` });
  });
}

app.get('/files/:id/:name', (req, res, next) => {
  const f = db.files[req.params.id];
  if (!f) return next();
  res.type(f.mime).send(f.bytes);
});

// Control routes, for tests and people; the SDK never calls them.
app.post('/control/tickets/:id/reply', (req, res) => {
  const t = db.tickets[req.params.id];
  if (!t) return fail(res, 422, 'unknown ticket');
  const name = (req.body || {}).name || 'Support';
  const agent = (db.agents[name] ||= { id: uuid(), name, role: 'AGENT' });
  res.json(messageJson(addMessage(t, agent.id, String(req.body.message ?? ''), false)));
});

app.post('/control/keys/:key', (req, res) => {
  const state = (req.body || {}).state;
  if (!['valid', 'invalid', 'archived'].includes(state)) return fail(res, 400, 'state must be valid, invalid or archived');
  if (state === 'valid') delete db.keys[req.params.key];
  else db.keys[req.params.key] = state;
  res.json({ key: req.params.key, state });
});

app.get('/control/state', async (req, res) => {
  const sockets = (await io.of('/mobile').fetchSockets()).map((s) => ({ app_user_id: s.data.userId, api_key: s.data.key }));
  res.json({
    apps: Object.values(db.apps), keys: db.keys, users: Object.values(db.users), sockets,
    tickets: Object.values(db.tickets).map((t) => ({ ...t, created: ts(t.created_ms), messages: t.messages.map(messageJson) })),
    reports: db.reports,
    files: Object.values(db.files).map(({ bytes, ...f }) => ({ ...f, size: bytes.length })),
  });
});

app.post('/control/reset', (req, res) => {
  reset();
  res.json({});
});

// Unknown routes and failures never answer 401 or 404: the SDK would take those as a bad key or an archived app.
app.use((req, res) => fail(res, 501, `no route ${req.method} ${req.path}`));
app.use((err, req, res, next) => {
  let status = err.code === 'LIMIT_FILE_SIZE' ? 413 : err.status || 500;
  if (status === 401 || status === 404) status = 400;
  fail(res, status, err.message);
});

// The SDK's client joins /mobile with ?app_user_id=<server user id> and its key in the X-API-KEY header.
io.of('/mobile').on('connection', (socket) => {
  const userId = socket.handshake.query.app_user_id;
  if (!userId) return socket.disconnect(true);
  socket.data = { userId, key: socket.handshake.headers['x-api-key'] };
  socket.join(userId);
});

server.listen(PORT, '127.0.0.1', () => console.log(`shake backend stand-in listening on http://127.0.0.1:${server.address().port}/`));
