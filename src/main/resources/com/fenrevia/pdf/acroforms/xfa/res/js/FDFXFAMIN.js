/* Builds the XFA form in the page from its template (templateDump) and fills it from its data
   (dataDump): each subform with a size is a page, each field an HTML control placed where the
   template puts it (XFA measurements are CSS units: pt, in, mm, cm). The menu moves between
   pages and saves the values as XFA data. */
var app = {
    pages: [],

    readPacket: function (id) {
        var dump = document.getElementById(id);
        var text = dump ? dump.textContent.trim() : "";
        return text ? new DOMParser().parseFromString(FDFXFA_decodeBase64(text), "application/xml") : null;
    },

    childElements: function (node, name) {
        var found = [];
        for (var child = node.firstElementChild; child; child = child.nextElementSibling) {
            if (!name || child.localName === name) {
                found.push(child);
            }
        }
        return found;
    },

    firstChild: function (node, name) {
        return node ? app.childElements(node, name)[0] || null : null;
    },

    dataValue: function (data, name) {
        if (!data || !name) {
            return null;
        }
        var matches = data.getElementsByTagName(name);
        return matches.length > 0 ? matches[0].textContent : null;
    },

    templateValue: function (field) {
        var value = app.firstChild(field, "value");
        var content = value ? value.firstElementChild : null;
        return content ? content.textContent : null;
    },

    place: function (element, node) {
        var style = element.style;
        style.left = node.getAttribute("x") || "0";
        style.top = node.getAttribute("y") || "0";
        if (node.getAttribute("w")) {
            style.width = node.getAttribute("w");
        }
        if (node.getAttribute("h")) {
            style.height = node.getAttribute("h");
        }
    },

    makeControl: function (field, value) {
        var ui = app.firstChild(field, "ui");
        var kind = ui && ui.firstElementChild ? ui.firstElementChild.localName : "textEdit";
        var control;
        switch (kind) {
            case "checkButton":
                control = document.createElement("input");
                control.type = "checkbox";
                var items = app.firstChild(field, "items");
                var onValue = items && items.firstElementChild ? items.firstElementChild.textContent : "1";
                control.value = onValue;
                control.checked = value === onValue;
                return control;
            case "choiceList":
                control = document.createElement("select");
                app.childElements(field, "items").forEach(function (items) {
                    app.childElements(items).forEach(function (item) {
                        var option = document.createElement("option");
                        option.textContent = item.textContent;
                        control.appendChild(option);
                    });
                });
                break;
            case "button":
                control = document.createElement("button");
                control.type = "button";
                var caption = app.firstChild(field, "caption");
                control.textContent = caption ? caption.textContent.trim() : "";
                return control;
            case "textEdit":
                if (ui.firstElementChild.getAttribute("multiLine") === "1") {
                    control = document.createElement("textarea");
                    break;
                }
                control = document.createElement("input");
                control.type = "text";
                break;
            case "numericEdit":
                control = document.createElement("input");
                control.type = "number";
                break;
            case "dateTimeEdit":
                control = document.createElement("input");
                control.type = "date";
                break;
            default:
                control = document.createElement("input");
                control.type = "text";
        }
        if (value !== null) {
            control.value = value;
        }
        return control;
    },

    addField: function (field, container, data) {
        var presence = field.getAttribute("presence");
        if (presence === "hidden" || presence === "inactive") {
            return;
        }
        var name = field.getAttribute("name");
        var box = document.createElement("div");
        box.className = "xfaField";
        app.place(box, field);
        if (presence === "invisible") {
            box.style.visibility = "hidden";
        }
        var font = app.firstChild(field, "font");
        if (font) {
            box.style.fontFamily = font.getAttribute("typeface") || "";
            box.style.fontSize = font.getAttribute("size") || "";
        }
        var caption = app.firstChild(field, "caption");
        var ui = app.firstChild(field, "ui");
        if (caption && !(ui && app.firstChild(ui, "button"))) {
            var label = document.createElement("label");
            label.textContent = caption.textContent.trim();
            box.appendChild(label);
        }
        var value = app.dataValue(data, name);
        var control = app.makeControl(field, value !== null ? value : app.templateValue(field));
        if (name) {
            control.name = name;
        }
        box.appendChild(control);
        container.appendChild(box);
    },

    addContent: function (node, container, data) {
        app.childElements(node).forEach(function (child) {
            if (child.localName === "field") {
                app.addField(child, container, data);
            } else if (child.localName === "draw") {
                var text = document.createElement("div");
                text.className = "xfaField";
                app.place(text, child);
                text.textContent = child.textContent.trim();
                container.appendChild(text);
            } else if (child.localName === "subform" || child.localName === "exclGroup" || child.localName === "area") {
                var group = document.createElement("div");
                group.style.position = "absolute";
                app.place(group, child);
                container.appendChild(group);
                app.addContent(child, group, data);
            }
        });
    },

    parseDocument: function () {
        var template = app.readPacket("templateDump");
        if (!template) {
            return;
        }
        var datasets = app.readPacket("dataDump");
        var data = datasets ? datasets.getElementsByTagNameNS("*", "data")[0] || datasets.documentElement : null;
        var form = document.getElementById("mainXFAForm");
        var root = app.firstChild(template.documentElement, "subform");
        var pageNodes = root ? app.childElements(root, "subform").filter(function (s) { return s.getAttribute("h"); }) : [];
        if (pageNodes.length === 0 && root) {
            pageNodes = [root];
        }
        pageNodes.forEach(function (pageNode) {
            var page = document.createElement("div");
            page.className = "xfaPage";
            page.style.width = pageNode.getAttribute("w") || "612pt";
            page.style.height = pageNode.getAttribute("h") || "792pt";
            form.appendChild(page);
            app.pages.push(page);
            app.addContent(pageNode, page, data);
        });
        var count = document.querySelector("#FDFXFA_PageCount span");
        if (count) {
            count.textContent = app.pages.length;
        }
        window.addEventListener("scroll", function () {
            var label = document.querySelector("#FDFXFA_PageLabel span");
            if (label) {
                label.textContent = app.currentPage();
            }
        });
    },

    currentPage: function () {
        for (var i = 0; i < app.pages.length; i++) {
            if (app.pages[i].getBoundingClientRect().bottom > 40) {
                return i + 1;
            }
        }
        return app.pages.length;
    },

    goToPage: function (page) {
        if (page >= 1 && page <= app.pages.length) {
            app.pages[page - 1].scrollIntoView();
        }
    },

    /* the form's values as XFA data: one element per field name */
    dataXml: function () {
        var xml = "<xfa:datasets xmlns:xfa=\"http://www.xfa.org/schema/xfa-data/1.0/\"><xfa:data><form>";
        var controls = document.getElementById("mainXFAForm").elements;
        for (var i = 0; i < controls.length; i++) {
            var control = controls[i];
            if (!control.name) {
                continue;
            }
            var value = control.type === "checkbox" ? (control.checked ? control.value : "") : control.value;
            var text = document.createElement("div");
            text.textContent = value;
            xml += "<" + control.name + ">" + text.innerHTML + "</" + control.name + ">";
        }
        return xml + "</form></xfa:data></xfa:datasets>";
    },

    execMenuItem: function (item) {
        switch (item) {
            case "FirstPage": app.goToPage(1); break;
            case "PrevPage": app.goToPage(app.currentPage() - 1); break;
            case "NextPage": app.goToPage(app.currentPage() + 1); break;
            case "LastPage": app.goToPage(app.pages.length); break;
            case "SaveAs":
                var link = document.createElement("a");
                link.href = "data:application/xml;base64," + FDFXFA_encodeBase64(app.dataXml());
                link.download = document.getElementById("FDFXFA_PDFName").textContent + ".xml";
                link.click();
                break;
        }
    }
};
