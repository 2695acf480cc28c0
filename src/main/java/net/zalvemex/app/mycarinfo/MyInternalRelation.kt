/*
 * A single process-wide registry lets sessions, screens and activities pass text to each other.
 * Each member adds itself once. Each read of the list first drops members that report themselves
 * invalid.
 */
package net.zalvemex.app.mycarinfo

class MyInternalRelation private constructor(){

    interface IMyInternalRelation {
        fun addInstance(){
            MyInternalRelation.getInstance().addInstance(this)
        }
        fun isValid():Boolean
        fun notify(message: String)
    }

    companion object{
        private val instance = MyInternalRelation()
        fun getInstance():MyInternalRelation{
            return instance
        }
    }
    private val instances = ArrayList<IMyInternalRelation>()

    private fun addInstance(instance: IMyInternalRelation){
        if (!this.instances.contains(instance)) this.instances.add(instance)
    }

    fun getInstances():ArrayList<IMyInternalRelation>{
        // Because removal happens only on reads, a destroyed member stays held until the next
        // call.
        instances.removeIf { !it.isValid() }
        return this.instances
    }
}
