// What the result pages' onload calls on the top window: the part of the application chosen and the
// current folder's path, both shown in the top frame.
var navFrame = {setChosen: function (name) { showInTop('chosen', name); }};
var browserController = {updatePath: function (path) { showInTop('folderPath', path); }};

function showInTop(id, text) {
    var element = frames['topFrame'].document.getElementById(id);
    if (element) {
        element.textContent = text;
    }
}
