/*
 * Web clipper script. WebClipperView runs it on every page that has loaded, after it has set up the
 * bridge window.Android. It puts a clip button on the page; a tap hands the page's content to
 * window.Android.call as plain text, one line per paragraph: the selected text, else the text of
 * the block that holds the most paragraph text, else the whole body.
 * The script goes into a javascript: URL, so it holds no percent sign and no line comment.
 */
(function () {
	if (!document.body || document.getElementById('ybj_webclipper')) {
		return;
	}

	function text(node) {
		return node.innerText || node.textContent || '';
	}

	function mainBlock() {
		var ps = document.getElementsByTagName('p'), best = document.body, top = 0;
		for (var i = 0; i < ps.length; i++) {
			var parent = ps[i].parentNode;
			parent.ybjScore = (parent.ybjScore || 0) + text(ps[i]).length;
			if (parent.ybjScore > top) {
				top = parent.ybjScore;
				best = parent;
			}
		}
		return best;
	}

	function content() {
		var s = window.getSelection ? String(window.getSelection()) : '';
		if (!/\S/.test(s)) {
			s = text(mainBlock());
		}
		var lines = s.split(/\r?\n/), out = [];
		for (var i = 0; i < lines.length; i++) {
			var line = lines[i].replace(/^\s+|\s+$/g, '');
			if (line) {
				out.push(line);
			}
		}
		return out.join('\n');
	}

	var button = document.createElement('div');
	button.id = 'ybj_webclipper';
	/* "clip the text" */
	button.appendChild(document.createTextNode('\u526a\u8f91\u6b63\u6587'));
	button.style.cssText = 'position:fixed;right:12px;bottom:12px;z-index:2147483647;padding:8px 14px;'
		+ 'background:rgb(58,110,165);color:white;font-size:16px;border-radius:4px;';
	button.onclick = function () {
		window.Android.call(content());
	};
	document.body.appendChild(button);
})();
