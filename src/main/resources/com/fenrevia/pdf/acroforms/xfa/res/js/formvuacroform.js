/* The menu's commands for AcroForm pages (idrform.app): page navigation, sending the form and
   saving the PDF the page was made from (kept base64 in FDFXFA_PDFDump). */
var idrform = {
    app: {
        execMenuItem: function (item) {
            var pages = FormViewer.pages().length;
            var current = FormViewer.currentPage();
            switch (item) {
                case "FirstPage": FormViewer.goToPage(1); break;
                case "PrevPage": FormViewer.goToPage(current - 1); break;
                case "NextPage": FormViewer.goToPage(current + 1); break;
                case "LastPage": FormViewer.goToPage(pages); break;
                case "SaveAs": idrform.app.saveAs(); break;
            }
        },
        saveAs: function () {
            var dump = document.getElementById("FDFXFA_PDFDump");
            if (!dump) {
                return;
            }
            var link = document.createElement("a");
            link.href = "data:application/pdf;base64," + dump.textContent.trim();
            link.download = document.getElementById("FDFXFA_PDFName").textContent;
            link.click();
        },
        activeDocs: [{
            submitForm: function (url) {
                FormViewer.handleFormSubmission(url, "formdata");
            }
        }]
    }
};
