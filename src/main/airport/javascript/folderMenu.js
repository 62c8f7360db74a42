// The folder trees of the top window. theMenu is the library drawn in the left frame's folderTree
// frame; moveFolderMenu the move page's tree, drawn in its folderTreeMoveFolder frame. Children are
// fetched from the hidden bucket (BucketControl in commFrame), whose answer calls addNodes,
// relodWithDelayedReTry and the menu's own functions. An entry's FirstChild is -1 without children,
// -2 with children not fetched yet, -3 while they are fetched, else the index of its first child.
function FolderMenu(name, frame) {
    this.name = name;
    this.frame = frame;
    this.entry = [];
    this.selected = -1;
    this.openPath = [];
    this.stop = false;
}

FolderMenu.prototype.addChild = function (parent, type, name) {
    this.entry.push({parent: parent, type: type, text: name, indice: 0, FirstChild: -1, isopen: false});
    return this.entry.length - 1;
};

FolderMenu.prototype.children = function (i) {
    var list = [];
    for (var j = 0; j < this.entry.length; j++) {
        if (this.entry[j] && this.entry[j].parent == i) {
            list.push(j);
        }
    }
    return list;
};

FolderMenu.prototype.rmvChildren = function (i) {
    var list = this.children(i);
    for (var k = 0; k < list.length; k++) {
        this.rmvEntry(list[k]);
    }
    if (this.entry[i] && this.entry[i].FirstChild >= 0) {
        this.entry[i].FirstChild = -2;
    }
};

FolderMenu.prototype.rmvEntry = function (i) {
    if (this.entry[i]) {
        this.rmvChildren(i);
        this.entry[i] = null;
    }
};

FolderMenu.prototype.getIdMapping = function (id) {
    for (var j = 0; j < this.entry.length; j++) {
        if (this.entry[j] && this.entry[j].indice == id) {
            return j;
        }
    }
    return -1;
};

// the id path of an entry, from the root folder 1
FolderMenu.prototype.path = function (i) {
    var path = '';
    for (; i >= 0; i = this.entry[i].parent) {
        path = '.' + this.entry[i].indice + path;
    }
    return '1' + path;
};

// asks the bucket; the values are sent as bucketSelect=name#value
FolderMenu.prototype.ask = function (values) {
    var url = contextPath + 'servlet/BucketControl?instance=' + this.name;
    for (var name in values) {
        url += '&bucketSelect=' + encodeURIComponent(name + '#' + values[name]);
    }
    top.frames['commFrame'].location = url;
};

FolderMenu.prototype.getNodes = function (id, addTo) {
    this.ask({ActionName: 'getNodes', childId: id, addTo: addTo, instanceName: this.name});
};

FolderMenu.prototype.toggle = function (i) {
    var me = i, name = this.name;
    this.entry[i].isopen = !this.entry[i].isopen;
    if (this.entry[i].isopen && this.entry[i].FirstChild == -2) {
        this.entry[i].FirstChild = -3;
        eval(this.entry[i].onToggle);
    }
    this.draw();
};

FolderMenu.prototype.click = function (i) {
    var me = i, name = this.name;
    this.selected = i;
    this.lastPMClicked = i;
    eval(i < 0 ? 'myOnClickFunction(me,name)' : this.entry[i].onClick);
    this.draw();
};

// for the popup tree's answers: open the parent of an entry, choose an entry, open or close one
FolderMenu.prototype.openParent = function (i) {
    if (this.entry[i] && this.entry[i].parent >= 0) {
        this.entry[this.entry[i].parent].isopen = true;
    }
};

FolderMenu.prototype.selectEntry = function (i) {
    this.selected = i;
};

FolderMenu.prototype.setEntry = function (i, open) {
    this.entry[i].isopen = open;
};

// empties the tree and fetches it again, opening the folders of the id path
FolderMenu.prototype.showPath = function (path) {
    this.openPath = path.split('.').slice(1);
    this.rmvChildren(-1);
    this.getNodes(1, -1);
};

// opens the next folder of the pending path (fetching its children), then draws
FolderMenu.prototype.reload = function () {
    while (this.openPath.length > 0) {
        var j = this.getIdMapping(this.openPath.shift());
        if (j < 0) {
            this.openPath = [];
        } else if (this.openPath.length == 0) {
            this.selected = j;
        } else {
            this.entry[j].isopen = true;
            if (this.entry[j].FirstChild == -2) {
                this.entry[j].FirstChild = -3;
                this.getNodes(this.entry[j].indice, j);
                break;
            }
        }
    }
    this.draw();
};

FolderMenu.prototype.html = function (parent) {
    var list = this.children(parent), html = '';
    for (var k = 0; k < list.length; k++) {
        var j = list[k], e = this.entry[j], call = 'top.' + this.name;
        html += '<li>' + (e.FirstChild == -1 ? '' : '<a href="#" class="toggle" onclick="' + call + '.toggle(' + j
                + ');return false">' + (e.isopen ? '-' : '+') + '</a> ')
            + '<a href="#" id="folder' + e.indice + '"' + (j == this.selected ? ' class="selected"' : '')
            + ' onclick="' + call + '.click(' + j + ');return false">' + e.text + '</a>'
            + (e.isopen ? this.html(j) : '') + '</li>';
    }
    return html == '' ? '' : '<ul>' + html + '</ul>';
};

FolderMenu.prototype.draw = function () {
    var frame = this.frame();
    if (frame && frame.document.getElementById('tree')) {
        frame.document.getElementById('tree').innerHTML = this.html(-1);
        frame.document.getElementById('root').className = this.selected < 0 ? 'selected' : '';
    }
};

// the bucket's answer: one child of the entry addTo
function addNodes(id, variable, name, addTo, childCount, instance) {
    var menu = top[instance], i = menu.addChild(addTo, 'Asset', name);
    menu.entry[i].indice = id;
    menu.entry[i].onToggle = 'myOnToggleFunction(me,name)';
    menu.entry[i].onClick = 'myOnClickFunction(me,name)';
    menu.entry[i].FirstChild = childCount > 0 ? -2 : -1;
    if (addTo >= 0 && menu.entry[addTo].FirstChild < 0) {
        menu.entry[addTo].FirstChild = i;
    }
}

function relodWithDelayedReTry() {
    setTimeout(function () { theMenu.draw(); moveFolderMenu.draw(); }, 200);
}

function myOnToggleFunction(me, name) {
    top[name].getNodes(top[name].entry[me].indice, me);
}

// a click in the library opens the folder's assets (-1: the root); in the move tree it only chooses the folder
function myOnClickFunction(me, name) {
    if (name == 'theMenu') {
        theMenu.ask({ActionName: 'doSearch', path: theMenu.path(me)});
    }
}

var theMenu = new FolderMenu('theMenu', function () { return top.frames['leftFrame'].frames['folderTree']; });
var moveFolderMenu = new FolderMenu('moveFolderMenu', function () {
    return top.frames['rightFrame'].frames['folderTreeMoveFolder'];
});
