// SameGame, played through the app's bridge, window.Android. Each page sets PAGE_WIDTH and
// PAGE_HEIGHT, the size it is laid out for, and includes this script and game.css.
var COLUMNS = 8, COLOURS = ['#e53935', '#43a047', '#1e88e5', '#fdd835'];
var cell, rows, canvas, columns, score, best = 0, fields = [], soundOn = true;

function $(id) { return document.getElementById(id); }

window.onload = function () {
  cell = Math.floor(PAGE_WIDTH / COLUMNS);
  rows = Math.floor((PAGE_HEIGHT - cell) / cell);
  document.body.style.cssText = 'width:' + PAGE_WIDTH + 'px;height:' + PAGE_HEIGHT +
      'px;font-size:' + Math.round(cell * 0.4) + 'px';
  document.body.innerHTML = '<div id="bar" style="height:' + (PAGE_HEIGHT - rows * cell) +
      'px"><span id="score"></span><span id="best"></span><button id="menu">Menu</button></div>' +
      '<canvas id="board" width="' + COLUMNS * cell + '" height="' + rows * cell + '"></canvas>' +
      '<div id="pop"></div>';
  $('menu').onclick = function () { control(); showMenu(); };
  canvas = $('board');
  canvas.onclick = tap;
  newGame();
  Android.FromHtmlLoad();
};

function control() { if (soundOn) Android.androidPlaySoundControl(); }

function newGame() {
  columns = [];
  for (var c = 0; c < COLUMNS; c++) {
    columns.push([]);
    for (var r = 0; r < rows; r++) columns[c].push(Math.floor(Math.random() * COLOURS.length));
  }
  score = 0;
  draw();
}

// Columns run left to right and each column's bubbles from the bottom up.
function draw() {
  var g = canvas.getContext('2d');
  g.clearRect(0, 0, canvas.width, canvas.height);
  columns.forEach(function (column, c) {
    column.forEach(function (colour, r) {
      g.fillStyle = COLOURS[colour];
      g.beginPath();
      g.arc((c + 0.5) * cell, canvas.height - (r + 0.5) * cell, cell * 0.45, 0, 2 * Math.PI);
      g.fill();
    });
  });
  $('score').textContent = 'Score: ' + score;
  $('best').textContent = 'Best: ' + best;
}

// The bubbles of the colour at (c, r) joined to it side by side.
function group(c, r) {
  var colour = columns[c][r], seen = {}, todo = [[c, r]], found = [];
  while (todo.length) {
    var p = todo.pop(), x = p[0], y = p[1];
    if (seen[p] || !columns[x] || columns[x][y] !== colour) continue;
    seen[p] = true;
    found.push(p);
    todo.push([x + 1, y], [x - 1, y], [x, y + 1], [x, y - 1]);
  }
  return found;
}

function tap(e) {
  var box = canvas.getBoundingClientRect();
  var c = Math.floor((e.clientX - box.left) / box.width * COLUMNS);
  var r = Math.floor((box.bottom - e.clientY) / box.height * rows);
  if (!columns[c] || columns[c][r] === undefined) return;
  var found = group(c, r);
  if (found.length < 2) return;
  found.forEach(function (p) { columns[p[0]][p[1]] = -1; });
  columns = columns.map(function (column) {
    return column.filter(function (colour) { return colour >= 0; });
  }).filter(function (column) { return column.length; });
  score += (found.length - 2) * (found.length - 2);
  if (soundOn) Android.androidPlaySoundPlayer();
  draw();
  if (!movesLeft()) endGame();
}

function movesLeft() {
  return columns.some(function (column, c) {
    return column.some(function (colour, r) {
      return column[r + 1] === colour || (columns[c + 1] || [])[r] === colour;
    });
  });
}

function endGame() {
  if (soundOn) Android.androidPlaySoundEndGame();
  Android.ToastScore('Score: ' + score);
  if (score > best) {
    best = fields[0] = score;
    save();
    draw();
  }
  Android.InterstitalCounter();
  showMenu();
}

// The status the app hands over: '^'-separated, the best score first, soundon or soundoff
// at 26, privacyon or privacyoff at 27, and the network field last, which is not saved.
function loadsharedpref(status) {
  fields = status.split('^');
  fields.pop();
  best = Number(fields[0]) || 0;
  soundOn = fields[26] !== 'soundoff';
  draw();
  if (fields[27] === 'privacyon') privacyNotice();
}

function save() { Android.SaveSPfromHTML(fields.join('^')); }

// Shows the title and a button for each [label, action] over the board.
function popup(title, buttons) {
  var pop = $('pop');
  pop.innerHTML = '<p>' + title + '</p>';
  buttons.forEach(function (b) {
    var button = document.createElement('button');
    button.textContent = b[0];
    button.onclick = function () { control(); b[1](); };
    pop.appendChild(button);
  });
  pop.style.display = 'block';
}

function hide() { $('pop').style.display = 'none'; }

function showMenu() {
  popup('Menu', [
    ['New game', function () { hide(); newGame(); }],
    ['Sound: ' + (soundOn ? 'on' : 'off'), function () {
      soundOn = !soundOn;
      fields[26] = soundOn ? 'soundon' : 'soundoff';
      save();
      showMenu();
    }],
    ['Rate', function () { Android.MyFunctioMarket('market://details?id=com.dalbenia.samegame'); }],
    ['More games', function () { Android.linkToDeveloperPage(); }],
    ['Share', function () { Android.shareTo(); }],
    ['Facebook', function () { Android.shareToFaceBook(); }],
    ['Privacy policy', function () { Android.linkToPrivacy(); }],
    ['Close', hide]
  ]);
}

function exitPopup() {
  popup('Exit game?', [['Yes', function () { Android.ExitGame(); }], ['No', hide]]);
}

function privacyNotice() {
  popup('Please read our privacy policy.', [
    ['Privacy policy', function () { Android.linkToPrivacy(); }],
    ['OK', function () { fields[27] = 'privacyoff'; save(); hide(); }]
  ]);
}
