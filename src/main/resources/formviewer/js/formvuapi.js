/* Reading and filling the form's fields by name from a page's own scripts. */
var FormVuAPI = {
    getField: function (name) {
        return document.forms[0] ? document.forms[0].elements[name] : null;
    },
    getFieldValue: function (name) {
        var field = FormVuAPI.getField(name);
        return field ? field.value : null;
    },
    setFieldValue: function (name, value) {
        var field = FormVuAPI.getField(name);
        if (field) {
            field.value = value;
        }
    }
};
