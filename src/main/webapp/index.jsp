<jsp:forward page="/chat/messenger" />
