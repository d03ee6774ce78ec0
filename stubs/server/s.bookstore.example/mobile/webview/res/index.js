// Stand-in data: the book-index page's script, served by stubserver.StandInServer.
document.addEventListener("DOMContentLoaded", function () {
    document.title = "精选";
});
