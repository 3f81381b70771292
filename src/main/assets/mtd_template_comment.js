/* Shared renderer of the comment templates. Data comes from tuerStoryAPI.getData() as
   {code, msg, result:"<json>"}; actions go to tuerStoryCommentAPI. Comment fields: id, uid, nick,
   avatar, content, voice, voice_time, pics[], time (seconds), like_num, is_like, reply_num,
   replies[] (reply fields: id, uid, nick, to_uid, to_nick, content, voice, voice_time, time, root). */
var t_comment = (function () {
    var mode = 'list';
    var playingVoice = null;

    function api() { return window.tuerStoryCommentAPI; }

    function parseResult(obj) {
        if (!obj) return {};
        var r = obj.result;
        if (typeof r === 'string') {
            try { r = JSON.parse(r || '{}'); } catch (e) { r = {}; }
        }
        return r || {};
    }

    function pageData() {
        try { return JSON.parse(window.tuerStoryAPI.getData()); } catch (e) { return {}; }
    }

    function esc(s) {
        return String(s == null ? '' : s).replace(/[&<>"']/g, function (c) {
            return {'&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;', "'": '&#39;'}[c];
        });
    }

    function fmtTime(t) {
        if (!t) return '';
        var d = new Date(t > 1e12 ? t : t * 1000);
        function p(n) { return n < 10 ? '0' + n : '' + n; }
        return d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate()) + ' ' + p(d.getHours()) + ':' + p(d.getMinutes());
    }

    function el(tag, cls, html) {
        var e = document.createElement(tag);
        if (cls) e.className = cls;
        if (html != null) e.innerHTML = html;
        return e;
    }

    function body(c) {
        var box = el('div', 'body');
        if (c.voice) {
            var v = el('span', 'voice', '&#9654; 语音 ' + esc(c.voice_time || '') + '&quot;');
            v.setAttribute('data-url', c.voice);
            v.onclick = function (ev) { ev.stopPropagation(); playVoice(v); };
            box.appendChild(v);
        }
        if (c.content) {
            var who = c.to_nick ? '回复 <b>' + esc(c.to_nick) + '</b>：' : '';
            box.appendChild(el('div', 'text', who + esc(c.content)));
        }
        if (c.pics && c.pics.length) {
            var pics = el('div', 'pics');
            c.pics.forEach(function (url, i) {
                var img = el('img');
                img.src = url;
                img.onclick = function (ev) { ev.stopPropagation(); api() && api().viewPictures(JSON.stringify(c.pics), i); };
                pics.appendChild(img);
            });
            box.appendChild(pics);
        }
        return box;
    }

    function playVoice(v) {
        if (!api()) return;
        if (playingVoice === v) {
            api().stopVoice();
            return;
        }
        if (playingVoice) playingVoice.classList.remove('playing');
        playingVoice = v;
        v.classList.add('playing');
        api().playVoice(v.getAttribute('data-url'));
    }

    function onVoiceEnd(url) {
        if (playingVoice && playingVoice.getAttribute('data-url') === url) {
            playingVoice.classList.remove('playing');
            playingVoice = null;
        }
    }

    function head(c) {
        var h = el('div', 'head');
        var img = el('img', 'avatar');
        if (c.avatar) img.src = c.avatar;
        h.appendChild(img);
        h.appendChild(el('span', 'nick', esc(c.nick)));
        h.appendChild(el('span', 'time', fmtTime(c.time)));
        var like = el('span', 'like' + (c.is_like ? ' liked' : ''), '赞 <i>' + (c.like_num || 0) + '</i>');
        h.appendChild(like);
        return h;
    }

    function openDetail(c, reply) {
        if (!api()) return;
        var toUid = reply ? String(c.uid) : '';
        var toNick = reply ? (c.nick || '') : '';
        if (mode === 'forums') {
            api().openForumsCommentDetail(String(c.id), String(c.uid), toUid, toNick, '');
        } else {
            api().openVideoCommentDetail(String(c.id), String(c.uid), toUid, toNick, '');
        }
    }

    function replyItem(r) {
        var row = el('div', 'reply');
        row.setAttribute('data-id', r.id);
        row.appendChild(el('span', 'nick', esc(r.nick) + '：'));
        row.appendChild(body(r));
        return row;
    }

    /* A top-level comment of the list pages. */
    function commentItem(c) {
        var item = el('div', 'comment');
        item.setAttribute('data-id', c.id);
        item.appendChild(head(c));
        item.appendChild(body(c));
        var replies = el('div', 'replies');
        (c.replies || []).slice(0, 3).forEach(function (r) { replies.appendChild(replyItem(r)); });
        item.appendChild(replies);
        var count = c.reply_num || (c.replies || []).length;
        var more = el('div', 'more', count > 0 ? '共' + count + '条回复 &gt;' : '');
        more.setAttribute('data-count', count);
        item.appendChild(more);
        var reply = el('span', 'action', '回复');
        reply.onclick = function (ev) { ev.stopPropagation(); openDetail(c, true); };
        item.querySelector('.head').appendChild(reply);
        item.onclick = function () { openDetail(c, false); };
        return item;
    }

    /* A reply of the detail page: tapping it answers its writer. */
    function threadItem(r) {
        var item = el('div', 'comment');
        item.setAttribute('data-id', r.id);
        item.appendChild(head(r));
        item.appendChild(body(r));
        item.onclick = function () { api() && api().replyComment(String(r.id), String(r.uid), r.nick || ''); };
        return item;
    }

    function list() { return document.getElementById('comments'); }

    function updateEmpty() {
        var empty = document.getElementById('empty');
        if (empty) empty.style.display = list().children.length ? 'none' : 'block';
    }

    function render(result) {
        var box = list();
        box.innerHTML = '';
        if (mode === 'detail') {
            var root = result.root || {};
            var rootBox = document.getElementById('root');
            rootBox.innerHTML = '';
            if (root.id) {
                var rootItem = threadItem(root);
                rootBox.appendChild(rootItem);
            }
            (result.data || result.replies || []).forEach(function (r) { box.appendChild(threadItem(r)); });
        } else {
            (result.data || result.comments || []).forEach(function (c) { box.appendChild(commentItem(c)); });
        }
        updateEmpty();
    }

    function start(pageMode, onData) {
        mode = pageMode;
        var d = pageData();
        var result = parseResult(d);
        if (d.code != null && d.code != 100) {
            list().innerHTML = '<div class="tip">' + esc(d.msg || '加载失败') + '</div>';
            return;
        }
        if (onData) onData(result);
        render(result);
    }

    function newComment(obj) {
        var c = parseResult(obj);
        if (!c.id) return;
        list().insertBefore(mode === 'detail' ? threadItem(c) : commentItem(c), list().firstChild);
        updateEmpty();
    }

    function newReply(obj) {
        if (mode === 'detail') {
            var r = parseResult(obj);
            if (!r.id) return;
            list().appendChild(threadItem(r));
            updateEmpty();
        } else {
            newComment(obj);
        }
    }

    function newSubComment(obj) {
        var r = parseResult(obj);
        var item = list().querySelector('.comment[data-id="' + r.root + '"]');
        if (!item) return;
        item.querySelector('.replies').appendChild(replyItem(r));
        var more = item.querySelector('.more');
        var count = parseInt(more.getAttribute('data-count') || '0', 10) + 1;
        more.setAttribute('data-count', count);
        more.innerHTML = '共' + count + '条回复 &gt;';
    }

    function onAgree(type, id) {
        var item = document.querySelector('.comment[data-id="' + id + '"]');
        if (!item) return;
        var like = item.querySelector('.like');
        if (like.classList.contains('liked')) return;
        like.classList.add('liked');
        var n = like.querySelector('i');
        n.textContent = parseInt(n.textContent || '0', 10) + 1;
    }

    return {start: start, newComment: newComment, newReply: newReply, newSubComment: newSubComment,
        onAgree: onAgree, onVoiceEnd: onVoiceEnd, esc: esc};
})();
