/*
 * Assigns a cash register and a terminal to a warehouse, with an optional user name, as one row of
 * asignacioncajas. Both bean validation and the join columns require the three references, so an
 * assignment cannot be saved with any of them missing. Instances start empty and are filled
 * through setters. The generated id is the only basis of equality and hashing.
 */
package brimevel.ent;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.xml.bind.annotation.XmlRootElement;

import nescer.table.ant.DisplayName;

@Entity
@Table(name = "asignacioncajas")
@XmlRootElement
@NamedQueries ({
    @NamedQuery(name = "AsignacionCajas.findAll", query = "SELECT a FROM AsignacionCajas a"),
    @NamedQuery(name = "AsignacionCajas.findByIdasignacion", query = "SELECT a FROM AsignacionCajas a WHERE a.idasignacion = :idasignacion")
})
public class AsignacionCajas implements Serializable {
    private static final long serialVersionUID = 1L;
    
    // The database assigns it on insert through IDENTITY, so it stays null before the first
    // persist.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Basic(optional = false)
    @DisplayName(displayName = "id", edit = false)
    @Column(name = "idasignacion", nullable = false)
    private Integer idasignacion;
   
    // Bean validation rejects a null almacen with this message before the database sees it.
    @NotNull(message = "Debe especificar un almacen")
    @DisplayName(displayName = "Almacen", edit = true)
    @JoinColumn(name = "idalmacen", referencedColumnName = "idalmacen", nullable = false)
    @ManyToOne (optional = false)
    private Almacenes idalmacen;

    @NotNull(message = "Debe especificar una caja")
    @DisplayName(displayName = "Caja", edit = true)
    @JoinColumn(name = "idcaja", referencedColumnName = "idcaja", nullable = false)
    @ManyToOne (optional = false)
    private Cajas idcaja;

    @NotNull(message = "Debe especificar una terminal")
    @DisplayName(displayName = "Terminal asociada", edit = true)
    @JoinColumn(name = "idterminal", referencedColumnName = "idterminal", nullable = false)
    @ManyToOne (optional = false)
    private Terminales idterminal;
    
    // The only column that may be null; it holds up to 25 characters.
    @Basic(optional = false)
    @DisplayName(displayName = "User", edit = true)
    @Column(name = "usernm", nullable = true, length = 25)
    private String usernm;

    // The only constructor; every field starts null until it is set.
    public AsignacionCajas() { 
    
    }
	
    public Integer getIdasignacion() {
        return idasignacion;
    }
    
    public void setIdasignacion(Integer idasignacion) {
        this.idasignacion = idasignacion;
    }

    public Almacenes getAlmacen() {
        return idalmacen;
    }
   
    public void setAlmacen(Almacenes almacen) {
        this.idalmacen = almacen;
    }

    public Cajas getCaja() {
        return idcaja;
    }
    
    public void setCaja(Cajas caja) {
        this.idcaja = caja;
    }

    public Terminales getTerminal() {
        return idterminal;
    }
    
    public void setTerminal(Terminales terminal) {
        this.idterminal = terminal;
    }
    
    public String getUser() {
        return usernm;
    }
    
    public void setUser(String user) {
        this.usernm = user;
    }
    
    @Override
    public int hashCode() {
        int hash = 0;
        // Only the id feeds the hash, so all unsaved assignments share hash 0.
        hash += (idasignacion != null ? idasignacion.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object object) {
        // TODO: Warning - this method won't work in the case the id fields are not set
        if (!(object instanceof AsignacionCajas)) {
            return false;
        }
        AsignacionCajas other = (AsignacionCajas) object;
        // Compares ids alone, so two assignments with the same caja and terminal but different ids
        // are not equal.
        if ((this.idasignacion == null && other.idasignacion != null) 
                || (this.idasignacion != null && !this.idasignacion.equals(other.idasignacion))) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() 
    {
        // Joins the caja and terminal descriptions with a comma and space, for example "Caja 1,
        // Terminal A"; both references must be set.
        return idcaja.getDescripcion() + ", " + idterminal.getDescripcion();
    }
    
}
