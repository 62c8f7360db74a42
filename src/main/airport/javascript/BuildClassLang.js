// The same objects as BuildClassNoLang.js, for pages shown before login (the bar gets its language).
document.write('<script type="text/javascript" src="' +
  document.scripts[document.scripts.length - 1].src.replace('BuildClassLang.js', 'BuildClassNoLang.js') + '"><\/script>');
