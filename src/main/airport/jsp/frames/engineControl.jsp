<jsp:forward page="/engineControl.do"/>
