// Browser-side objects that the button, link and information-bar tags create.
function Button(img, action, handler, status, statusText, defaultImg, overImg, block) {
  this.img = img; this.action = action; this.handler = handler; this.status = status;
  this.statusText = statusText; this.defaultImg = defaultImg; this.overImg = overImg; this.block = block;
  this.callback = null; this.clicked = false;
}
Button.prototype.callBack = function (fn) { if (typeof fn === 'function') this.callback = fn; };
Button.prototype.onClick = function () {
  if (this.status === 'disabled' || this.status === 'blocked' || (this.block && this.clicked)) return;
  this.clicked = true;
  if (this.callback) this.callback(this.action, this.handler);
  else if (this.handler) window.location = this.handler;
};
Button.prototype.onMouseOver = function () { if (this.img && this.overImg && this.status === 'enabled') this.img.src = this.overImg; };
Button.prototype.onMouseOut = function () { if (this.img && this.defaultImg && this.status === 'enabled') this.img.src = this.defaultImg; };
Button.prototype.displayStatus = function (text) { window.status = text; };

function LinkController(action, handler, statusText, value) {
  this.action = action; this.handler = handler; this.statusText = statusText; this.value = value; this.callback = null;
}
LinkController.prototype.registerPOperCallback = function (fn) { if (typeof fn === 'function') this.callback = fn; };
LinkController.prototype.onClick = function () {
  if (this.callback) this.callback(this.action, this.handler, this.value);
  else if (this.handler) top.location = this.handler;
};

function InformationBarController(width, height) { this.width = width; this.height = height; this.language = ''; }
InformationBarController.prototype.setLanguage = function (language) { this.language = language; };
