// Shows the views written to model.js as plain HTML tables and chart images. model.js calls the
// functions below: n(name, children) a category or group, t(values, categories) a matrix whose
// values list its cells with the last category changing fastest (text values start with a quote),
// v(matrix, cellFormats, name, rows, columns, pages, ...) a view of it, with ns(...) a node format
// and sm([cs(node, [as(items, format), ...]), ...]) the formats of single nodes, and
// cv(name, pages, pageItems) a chart view, drawn by the images charts/<view>/<items>.png (the
// chosen item of each page category, joined by __). Views are numbered in the order of their calls,
// as the export numbers its chart folders and the view styles of modelStyles.css.
var views = [];

function n(name, children) { return { name: name, children: children }; }
function t(values, categories) { return { values: values, categories: categories }; }
function ns(css, lineStyle, thickness, collapsed, width, height, background, outlineHeight) {
	return { css: css, lineStyle: lineStyle, thickness: thickness, collapsed: collapsed, width: width,
		height: height, background: background, outlineHeight: outlineHeight };
}
function sm(list) { return list; }
function cs(name, contexts) { return { name: name, contexts: contexts }; }
function as(items, format) { return { items: items, format: format }; }

function v(matrix, formats, name, rows, columns, pages, widths, heights, nodeFormat, nodeFormats,
		columnEmpty, rowEmpty, outline, indents, pageItems) {
	views.push({ matrix: matrix, formats: formats, name: name, rows: rows, columns: columns,
		pages: pages, pageItems: pageItems || {} });
}

function cv(name, pages, pageItems) {
	views.push({ chart: true, name: name, pages: pages, pageItems: pageItems || {} });
}

function leaves(node, out) {
	if (node.children.length == 0) out.push(node.name);
	for (var i = 0; i < node.children.length; i++) leaves(node.children[i], out);
	return out;
}

function items(category) { return leaves({ name: category.name, children: category.children }, []); }

// Every combination of the categories' items, the last category changing fastest.
function combinations(categories) {
	var result = [[]];
	for (var c = 0; c < categories.length; c++) {
		var count = items(categories[c]).length, next = [];
		for (var r = 0; r < result.length; r++)
			for (var i = 0; i < count; i++) next.push(result[r].concat([[categories[c], i]]));
		result = next;
	}
	return result;
}

function escapeHtml(s) {
	return String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;");
}

function cellIndex(matrix, choice) {
	var index = 0;
	for (var a = 0; a < matrix.categories.length; a++) {
		var category = matrix.categories[a];
		index = index * items(category).length + (choice[category.name] || 0);
	}
	return index;
}

// A list of each page category's items, the shown one chosen; choosing another shows its page.
function renderPages(view, number, choice) {
	var html = [];
	for (var p = 0; p < view.pages.length; p++) {
		var page = view.pages[p], names = items(page), at = view.pageItems[page.name] || 0;
		choice[page.name] = at;
		html.push(escapeHtml(page.name) + ': <select onchange="choose(' + number + ',' + p + ',this.selectedIndex)">');
		for (var i = 0; i < names.length; i++)
			html.push('<option' + (i == at ? ' selected' : '') + '>' + escapeHtml(names[i]) + '</option>');
		html.push('</select> ');
	}
	return html.length ? '<div class="page">' + html.join('') + '</div>' : '';
}

function choose(number, page, index) {
	views[number].pageItems[views[number].pages[page].name] = index;
	renderModel();
}

function renderChart(view, number) {
	var choice = {}, html = [], slice = [];
	html.push('<div class="view" id="view' + number + '"><h2>' + escapeHtml(view.name) + '</h2>');
	html.push(renderPages(view, number, choice));
	for (var p = 0; p < view.pages.length; p++) slice.push(choice[view.pages[p].name]);
	html.push('<img class="chart" alt="' + escapeHtml(view.name) + '" src="charts/' + number + '/' + slice.join('__') + '.png">');
	html.push('</div>');
	return html.join('');
}

function renderView(view, number) {
	var matrix = view.matrix, html = [], r, c, k;
	html.push('<div class="view" id="view' + number + '"><h2>' + escapeHtml(view.name) + '</h2>');
	var choice = {};
	html.push(renderPages(view, number, choice));
	var rowCombos = combinations(view.rows), columnCombos = combinations(view.columns);
	html.push('<table class="grid">');
	for (k = 0; k < view.columns.length; k++) {
		html.push('<tr>');
		for (r = 0; r < view.rows.length; r++) html.push('<th></th>');
		for (c = 0; c < columnCombos.length; c++)
			html.push('<th class="nodec' + number + '">' + escapeHtml(items(columnCombos[c][k][0])[columnCombos[c][k][1]]) + '</th>');
		html.push('</tr>');
	}
	for (r = 0; r < rowCombos.length; r++) {
		html.push('<tr>');
		for (k = 0; k < view.rows.length; k++)
			html.push('<th class="noder' + number + '">' + escapeHtml(items(rowCombos[r][k][0])[rowCombos[r][k][1]]) + '</th>');
		for (c = 0; c < columnCombos.length; c++) {
			var combo = rowCombos[r].concat(columnCombos[c]);
			for (k = 0; k < combo.length; k++) choice[combo[k][0].name] = combo[k][1];
			var index = cellIndex(matrix, choice), value = matrix.values[index] || '';
			var format = view.formats[index], text = value.charAt(0) == "'";
			// a cell format's class c<id> (a text cell's entry is '<id> s', or 's' with no format)
			var id = format === undefined ? 's' : String(format).split(' ')[0];
			var classes = 'ct' + number + (id == 's' ? '' : ' c' + id) + (text ? ' s' : '');
			html.push('<td class="' + classes + '">' + escapeHtml(text ? value.substring(1) : value) + '</td>');
		}
		html.push('</tr>');
	}
	html.push('</table></div>');
	return html.join('');
}

function renderModel() {
	var html = [];
	if (views.length > 1) {
		html.push('<div class="tabs">');
		for (var i = 0; i < views.length; i++)
			html.push('<a href="#view' + i + '">' + escapeHtml(views[i].name) + '</a>');
		html.push('</div>');
	}
	for (var j = 0; j < views.length; j++) html.push(views[j].chart ? renderChart(views[j], j) : renderView(views[j], j));
	document.getElementById('model').innerHTML = html.join('');
}
