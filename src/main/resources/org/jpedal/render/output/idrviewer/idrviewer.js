/* The viewer of converted pages: one page at a time, paged with the toolbar or the arrow keys,
   zoomed with + and -. IDRViewer.config (config.js) gives the page count, each page's size and
   whether the pages are html or svg files (1.html, 2.html ... beside this page). */
var IDRViewer = {
    page: 1,
    zoom: 1,

    show: function (page) {
        var config = IDRViewer.config;
        if (page < 1 || page > config.pagecount) {
            return;
        }
        IDRViewer.page = page;
        var bounds = config.bounds[page - 1];
        var frame = document.createElement(config.pagetype === "svg" ? "object" : "iframe");
        frame.className = "page";
        frame.style.width = bounds[0] + "px";
        frame.style.height = bounds[1] + "px";
        frame.style.transform = "scale(" + IDRViewer.zoom + ")";
        if (config.pagetype === "svg") {
            frame.type = "image/svg+xml";
            frame.data = page + ".svg";
        } else {
            frame.src = page + ".html";
        }
        var container = document.getElementById("idrviewer");
        container.innerHTML = "";
        container.appendChild(frame);
        container.style.height = (bounds[1] * IDRViewer.zoom + 40) + "px";
        document.getElementById("pageNumber").value = page;
    },

    setZoom: function (zoom) {
        IDRViewer.zoom = Math.max(0.25, Math.min(4, zoom));
        IDRViewer.show(IDRViewer.page);
    },

    setup: function () {
        var config = IDRViewer.config;
        if (config.title) {
            document.title = config.title;
        }
        document.getElementById("pageCount").textContent = config.pagecount;
        document.getElementById("btnPrev").onclick = function () { IDRViewer.show(IDRViewer.page - 1); };
        document.getElementById("btnNext").onclick = function () { IDRViewer.show(IDRViewer.page + 1); };
        document.getElementById("btnZoomIn").onclick = function () { IDRViewer.setZoom(IDRViewer.zoom * 1.25); };
        document.getElementById("btnZoomOut").onclick = function () { IDRViewer.setZoom(IDRViewer.zoom / 1.25); };
        document.getElementById("pageNumber").onchange = function () { IDRViewer.show(parseInt(this.value, 10)); };
        document.onkeydown = function (e) {
            if (e.key === "ArrowLeft") {
                IDRViewer.show(IDRViewer.page - 1);
            } else if (e.key === "ArrowRight") {
                IDRViewer.show(IDRViewer.page + 1);
            }
        };
        IDRViewer.show(1);
    }
};
