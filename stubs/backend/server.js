// Stand-in for the app's backend (chat, quota, billing, codes, Google sign-in sessions, reports): billing never marks anything paid and the activation-code check always refuses.
'use strict';
const http = require('http');
const crypto = require('crypto');

const FREE_LIMIT = 10;
const sessions = new Map();   // token -> account id
const usage = new Map();      // quota key -> { used, resetAt }
const subs = new Map();       // quota key -> subscription
const checkouts = new Map();  // checkout id -> subscription
const hits = new Map();       // clientId -> recent request times (ms)
const reports = [];
let port = 0;

const SUGGESTIONS = {
  geral: ['Escute com calma antes de responder e mostre que entendeu o que a criança sente.',
    'Use palavras simples e exemplos do dia a dia da família.',
    'Combine um momento tranquilo, como a hora de dormir, para voltar ao assunto.',
    'Elogie a pergunta: perguntar é um sinal de confiança.'],
  seguranca: ['Explique as regras de segurança com frases curtas e repita-as com frequência.',
    'Ensine quem são os adultos de confiança e como pedir ajuda.',
    'Pratique situações com brincadeiras de "e se...?" sem assustar.',
    'Deixe claro que ela pode contar qualquer coisa sem medo de bronca.'],
  emocoes: ['Dê nome ao sentimento: "parece que você está triste/bravo/com medo".',
    'Acolha primeiro e só depois converse sobre o comportamento.',
    'Sugira formas de acalmar o corpo: respirar fundo, um abraço, desenhar.',
    'Conte de uma vez em que você sentiu algo parecido.'],
  fe: ['Responda com sinceridade e admita quando não souber tudo.',
    'Compartilhe uma história ou oração curta da sua tradição.',
    'Convide a criança a agradecer por algo do dia.',
    'Mostre a fé em gestos concretos de cuidado com os outros.'],
  luto: ['Use palavras claras, como "morreu", evitando metáforas que confundem.',
    'Diga que é normal sentir saudade, tristeza ou até raiva.',
    'Guarde uma lembrança juntos: uma foto, um desenho, uma história.',
    'Mantenha a rotina para que ela se sinta segura.'],
  convivencia: ['Ajude cada um a dizer o que sentiu, sem acusar.',
    'Combinem juntos uma regra simples para a próxima vez.',
    'Valorize quando a criança dividir, esperar a vez ou pedir desculpas.',
    'Procure uma solução em que todos ganhem um pouco.'],
};

function nextMonday(now = new Date()) {
  const d = new Date(Date.UTC(now.getUTCFullYear(), now.getUTCMonth(), now.getUTCDate()));
  d.setUTCDate(d.getUTCDate() + (((8 - d.getUTCDay()) % 7) || 7));
  return Math.floor(d.getTime() / 1000);
}

function quotaFor(key) {
  let u = usage.get(key);
  if (!u || Date.now() / 1000 >= u.resetAt) usage.set(key, u = { used: 0, resetAt: nextMonday() });
  return { plan: 'gratis', planName: 'Grátis', used: u.used, limit: FREE_LIMIT,
    remaining: Math.max(0, FREE_LIMIT - u.used), resetAt: u.resetAt };
}

function plain(s) {
  return String(s || '').normalize('NFD').replace(/[\u0300-\u036f]/g, '').toLowerCase().trim();
}

function ageText(age) {
  const label = String(age || '').trim();
  return label ? `em filhos de ${label}` : 'na idade do seu filho';
}

function composeReply(message, history, ctx) {
  const cat = SUGGESTIONS[plain(ctx.category)] ? plain(ctx.category) : 'geral';
  const q = message.length > 140 ? message.slice(0, 137) + '...' : message;
  const earlier = (Array.isArray(history) ? history : [])
    .filter((h) => h && h.role === 'user' && String(h.text || '').trim());
  const lines = [];
  if (earlier.length) {
    const first = String(earlier[0].text).trim().slice(0, 80);
    lines.push(`Continuando nossa conversa (${earlier.length} pergunta${earlier.length > 1 ? 's' : ''} antes, começando por "${first}"):`);
  }
  lines.push(`Você perguntou: "${q}".`);
  const trad = String(ctx.tradition || '').trim();
  lines.push(`Pensando ${ageText(ctx.age)}${trad ? ` e respeitando a tradição ${trad}` : ''}, algumas ideias:`);
  const pool = SUGGESTIONS[cat];
  const start = crypto.createHash('md5').update(message).digest()[0] % pool.length;
  const count = message.length > 60 ? 3 : 2;
  for (let i = 0; i < count; i++) lines.push(`- ${pool[(start + i) % pool.length]}`);
  return lines.join('\n');
}

function rateLimited(clientId) {
  const now = Date.now();
  const recent = (hits.get(clientId) || []).filter((t) => now - t < 1000);
  recent.push(now);
  hits.set(clientId, recent);
  return recent.length > 3;
}

function send(res, status, obj, type = 'application/json; charset=utf-8') {
  const body = typeof obj === 'string' ? obj : JSON.stringify(obj);
  res.writeHead(status, { 'Content-Type': type, 'Content-Length': Buffer.byteLength(body) });
  res.end(body);
}

const routes = {
  '/chat'(b, a) {
    if (a.token && !a.account) return [401, { error: 'account_session_expired' }];
    if (rateLimited(String(b.clientId || ''))) return [429, { error: 'rate_limited' }];
    const quota = quotaFor(a.key);
    if (quota.used >= quota.limit) return [402, { error: 'monthly_limit_reached', quota }];
    const message = String(b.message || '').trim();
    if (!message) return [400, { error: 'bad_request' }];
    usage.get(a.key).used++;
    return [200, { reply: composeReply(message, b.history, b.context || {}), quota: quotaFor(a.key) }];
  },
  '/billing/status'(b, a) {
    if (a.token && !a.account) return [401, { error: 'account_session_expired' }];
    return [200, { quota: quotaFor(a.key), subscription: publicSub(subs.get(a.key)) }];
  },
  '/billing/subscribe'(b, a) {
    if (!a.token) return [401, { error: 'sign_in_required' }];
    if (!a.account) return [401, { error: 'account_session_expired' }];
    if (!/^[^\s@]+@[^\s@]+\.[^\s@]+$/.test(String(b.email || '').trim())) return [400, { error: 'invalid_email' }];
    if (b.plan !== 'bencao' && b.plan !== 'sabedoria') return [400, { error: 'invalid_plan' }];
    const id = crypto.randomBytes(8).toString('hex');
    const sub = { id, plan: b.plan, status: 'pending', checkoutUrl: `http://127.0.0.1:${port}/checkout/${id}` };
    subs.set(a.key, sub);
    checkouts.set(id, sub);
    return [200, publicSub(sub)];
  },
  '/billing/cancel'(b, a) {
    if (a.token && !a.account) return [401, { error: 'account_session_expired' }];
    const sub = subs.get(a.key);
    if (sub) sub.status = 'canceled';
    return [200, { ok: true, subscription: publicSub(sub) }];
  },
  '/billing/redeem'() {
    return [400, { error: 'invalid_code' }]; // no code is ever accepted
  },
  '/auth/google'(b) {
    const code = String(b.code || '').trim();
    if (!code) return [401, { error: 'invalid_google_credential' }];
    const account = 'acct_' + crypto.createHash('sha256').update(code).digest('hex').slice(0, 12);
    const token = crypto.randomBytes(24).toString('hex');
    sessions.set(token, account);
    return [200, { token, account }];
  },
  '/auth/logout'(b, a) {
    if (a.token) sessions.delete(a.token);
    return [200, { ok: true }];
  },
  '/reports'(b, a) {
    if (!String(b.type || '').trim()) return [400, { error: 'bad_request' }];
    const id = reports.length + 1;
    reports.push({ id, type: b.type, comment: b.comment || '', reply: b.reply || '', question: b.question || '',
      clientId: b.clientId || '', account: a.account, at: new Date().toISOString() });
    return [200, { ok: true, id }];
  },
};

function publicSub(s) {
  return s ? { plan: s.plan, status: s.status, checkoutUrl: s.checkoutUrl } : null;
}

function auth(req, body) {
  const m = /^Bearer\s+(\S+)/i.exec(req.headers.authorization || '');
  const token = m ? m[1] : null;
  const account = token ? sessions.get(token) || null : null;
  return { token, account, key: account ? 'account:' + account : 'client:' + String(body.clientId || 'anonymous') };
}

function handleGet(req, res, path) {
  if (path === '/reports') return send(res, 200, { reports });
  const m = /^\/checkout\/([0-9a-f]+)$/.exec(path);
  const sub = m && checkouts.get(m[1]);
  if (!sub) return send(res, 404, { error: 'not_found' });
  send(res, 200, `<!doctype html><html lang="pt-BR"><meta charset="utf-8"><title>Checkout (stand-in)</title>
<body><h1>Checkout de teste (stand-in)</h1><p>Plano: ${sub.plan}. Assinatura: ${sub.status === 'pending' ? 'pendente' : sub.status}.</p>
<p>Este é o checkout substituto do servidor de teste: nada é cobrado e a assinatura nunca é marcada como paga.</p></body></html>`,
  'text/html; charset=utf-8');
}

const server = http.createServer((req, res) => {
  const path = new URL(req.url, 'http://x').pathname;
  if (req.method === 'GET') return handleGet(req, res, path);
  if (req.method !== 'POST' || !routes[path]) return send(res, 404, { error: 'not_found' });
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    let body;
    try { body = JSON.parse(Buffer.concat(chunks).toString('utf8')); } catch { body = null; }
    if (!body || typeof body !== 'object' || Array.isArray(body)) return send(res, 400, { error: 'bad_request' });
    try {
      const [status, obj] = routes[path](body, auth(req, body));
      send(res, status, obj);
    } catch (e) {
      send(res, 500, { error: 'server_error' });
    }
  });
});

server.listen(Number(process.env.PORT || 8787), '127.0.0.1', () => {
  port = server.address().port;
  console.log(`backend stand-in listening on http://127.0.0.1:${port}`);
});
