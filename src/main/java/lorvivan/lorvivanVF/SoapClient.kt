/*
 * Sends SOAP 1.1 requests built from DatosWebService entries and reports each reply to an
 * AsyncResponse. A Java caller hands a list to the @JvmStatic entry, which starts a GlobalScope
 * coroutine and returns at once. procesarListaDatosWebService then launches one child per entry,
 * builds that entry's parameter map and runs makeSoapRequestAsync. Every outcome, reply or error,
 * reaches the handler tagged with the entry's FUNCTION, from a background thread.
 */
package lorvivan.lorvivanVF

import android.util.Log
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import org.ksoap2.SoapEnvelope
import org.ksoap2.serialization.SoapObject
import org.ksoap2.serialization.SoapSerializationEnvelope
import org.ksoap2.transport.HttpTransportSE
import java.util.LinkedList

class SoapClient {

    object SoapClient {

        @JvmStatic
        fun procesarListaDatosWebServiceJava(datosList: List<DatosWebService>, responseHandler: AsyncResponse) {
            // The FUNCTION list that procesarListaDatosWebService returns is dropped here, so
            // callers learn of results only through responseHandler.
            GlobalScope.launch {
                procesarListaDatosWebService(datosList, responseHandler)
            }
        }

        suspend fun makeSoapRequestAsync(
            url:String,
            namespace:String,
            soapAction:String,
            methodName:String,
            functionName:String,
            parameters: Map<String, Any>,responseHandler:AsyncResponse
        ){

            if(functionName == "CatalogoTarjetas") {
                Log.v("DATA---",url)
                Log.v("DATA---",namespace)
                Log.v("DATA---",soapAction)
                Log.v("DATA---",methodName)
                // Only the parameter names: the values carry the user's credentials
                Log.v("DATA---",parameters.keys.toString())
            }

            try {
                val soapRequest = SoapObject(namespace, methodName)

                parameters.forEach{
                    soapRequest.addProperty(it.key,it.value)
                }

                val soapEnvelope = SoapSerializationEnvelope(SoapEnvelope.VER11)
                soapEnvelope.dotNet = true
                soapEnvelope.setAddAdornments(false)
                soapEnvelope.implicitTypes = true
                soapEnvelope.setOutputSoapObject(soapRequest)
                // The second argument is the timeout in milliseconds, so a stalled request can
                // hold its thread for up to a minute before it fails into the catch.
                val androidHttpTransport = HttpTransportSE(url, 60000)

                // call blocks the coroutine's thread until the reply arrives, and the reply is
                // then read from soapEnvelope.response.
                androidHttpTransport.call(soapAction, soapEnvelope)
                Log.v("--_tiempo_--","Envio "+functionName)
                // functionName tells the handler which request answered. On any exception the
                // handler gets "ErrorX= " and the error, as AsyncCallWS does.
                responseHandler.processFinish(soapEnvelope.response.toString(),functionName)
            }catch ( e : Exception) {
                Log.v("enviosoap","LLEGO  "+e.message)
                responseHandler.processFinish("ErrorX= "+e.toString(),functionName)
            }
        }

        /**
         * coroutineScope returns only after every launched child finishes, so done then holds one
         * FUNCTION per entry, in finish order rather than list order. An empty list gives an empty
         * result at once.
         */
        private suspend fun procesarListaDatosWebService(datosList: List<DatosWebService>, responseHandler: AsyncResponse): LinkedList<String> = coroutineScope {
            val done: LinkedList<String> = LinkedList()
            for(webService in datosList) {
               launch {
                   // Keys are the PARAM names, so a repeated name overwrites: if PARAMCODE equals
                   // PARAMUSER, RESCODE replaces RESUSER.
                   val parametrosSoap: MutableMap<String, String> = mutableMapOf(
                       webService.PARAMUSER to webService.RESUSER,
                       webService.PARAMPASS to webService.RESPASS
                   )

                   if(webService.PARAMCODE.isNotEmpty()){
                       parametrosSoap[webService.PARAMCODE] = webService.RESCODE
                   }

                   if(webService.PARAMPOSI.isNotEmpty()){
                       parametrosSoap[webService.PARAMPOSI] = webService.RESPOSI
                   }

                   // Code and position go in whenever their name is set, but the token needs both
                   // a name and a value.
                   if(webService.PARAMTOKEN.isNotEmpty() && webService.RESTOKEN.isNotEmpty()){
                       parametrosSoap[webService.PARAMTOKEN ] = webService.RESTOKEN
                   }

                   // Awaiting at once makes each child wait for its own request. Entries run side
                   // by side only because each one has its own launch.
                   async {
                       makeSoapRequestAsync(webService.URL,
                           webService.NAMESPACE,
                           webService.SOAPACTION,
                           webService.METHODNAME,
                           webService.FUNCTION,
                           parametrosSoap,responseHandler)
                   }.await()

                   // Failures are caught inside makeSoapRequestAsync, so this FUNCTION is added
                   // even when that request failed. The children run on several threads.
                   synchronized(done) { done.add(webService.FUNCTION) }
               }
            }
            done
        }
    }


}
