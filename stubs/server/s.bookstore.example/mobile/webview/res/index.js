document.addEventListener("DOMContentLoaded", function () {
    document.title = "精选";
});
